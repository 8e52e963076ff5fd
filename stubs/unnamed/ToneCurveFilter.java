// Stand-in for GPUImage's tone curve filter (kept by the app in package unnamed; GPUImage cannot
// render here). It reads curve files into its curve tables; no renderer applies them.
package unnamed;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ToneCurveFilter extends ShaderFilterBase {

    /**
     * GPUImageToneCurveFilter has no curve type and reads only ACV, through
     * setFromCurveFileInputStream.
     */
    public enum CurveType {
        /**
         * Control points of each curve, as in a Photoshop curves file.
         */
        ACV,
        /**
         * The 256-entry tables themselves, one byte per entry.
         */
        DAT
    }

    CurveType curveType = CurveType.ACV;
    /**
     * ACV control points (x = input, y = output, 0..255) of the composite, red, green and blue
     * curves; null where the file has none.
     */
    PointF[][] points = new PointF[4][];
    /**
     * Output 0..255 for each input 0..255, for the composite, red, green and blue curves.
     */
    int[][] curves = new int[4][256];

    public ToneCurveFilter() {
        for (int[] curve : curves) {
            for (int i = 0; i < 256; i++) {
                curve[i] = i;
            }
        }
    }

    public void setCurveType(CurveType curveType) {
        this.curveType = curveType;
    }

    /**
     * Reads an ACV file: big-endian shorts giving a version, the curve count, then for each curve
     * its point count and (output, input) pairs. Closes the stream.
     */
    public void loadAcv(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        try {
            in.readShort();
            int count = in.readShort();
            PointF[][] read = new PointF[4][];
            for (int c = 0; c < count; c++) {
                PointF[] curve = new PointF[in.readShort()];
                for (int i = 0; i < curve.length; i++) {
                    float y = in.readShort();
                    // Points stay in 0..255 here; GPUImageToneCurveFilter divides each coordinate
                    // by 255 as it reads it.
                    curve[i] = new PointF(in.readShort(), y);
                }
                if (c < read.length) {
                    read[c] = curve;
                }
            }
            points = read;
        } finally {
            in.close();
        }
    }

    /**
     * Reads a DAT file: up to four 256-byte tables, in the order composite, red, green, blue.
     * Tables the file lacks become straight lines. Closes the stream.
     */
    public void loadDat(InputStream input) throws IOException {
        try {
            byte[] data = new byte[4 * 256];
            int length = 0;
            int n;
            while (length < data.length && (n = input.read(data, length, data.length - length)) != -1) {
                length += n;
            }
            int[][] read = new int[4][256];
            for (int c = 0; c < read.length; c++) {
                for (int i = 0; i < 256; i++) {
                    read[c][i] = (c + 1) * 256 <= length ? data[c * 256 + i] & 0xFF : i;
                }
            }
            curves = read;
        } finally {
            input.close();
        }
    }

    /**
     * Builds the tables from the ACV points, a smooth curve through each point list (straight
     * lines where there are fewer than two points). DAT tables are used as read.
     */
    public void updateCurve() {
        if (curveType == CurveType.ACV) {
            int[][] built = new int[4][];
            for (int c = 0; c < built.length; c++) {
                built[c] = toTable(points[c]);
            }
            curves = built;
        }
    }

    /**
     * Natural cubic spline through the points, sampled at 0..255 and clamped to 0..255.
     */
    private static int[] toTable(PointF[] p) {
        int[] table = new int[256];
        int n = p == null ? 0 : p.length;
        if (n < 2) {
            for (int i = 0; i < 256; i++) {
                table[i] = i;
            }
            return table;
        }
        double[] y2 = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (p[i].x - p[i - 1].x) / (p[i + 1].x - p[i - 1].x);
            double q = sig * y2[i - 1] + 2;
            y2[i] = (sig - 1) / q;
            u[i] = (p[i + 1].y - p[i].y) / (p[i + 1].x - p[i].x)
                    - (p[i].y - p[i - 1].y) / (p[i].x - p[i - 1].x);
            u[i] = (6 * u[i] / (p[i + 1].x - p[i - 1].x) - sig * u[i - 1]) / q;
        }
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double v;
            if (x <= p[0].x) {
                v = p[0].y;
            } else if (x >= p[n - 1].x) {
                v = p[n - 1].y;
            } else {
                while (x > p[k + 1].x) {
                    k++;
                }
                double h = p[k + 1].x - p[k].x;
                double a = (p[k + 1].x - x) / h;
                double b = (x - p[k].x) / h;
                v = a * p[k].y + b * p[k + 1].y
                        + ((a * a * a - a) * y2[k] + (b * b * b - b) * y2[k + 1]) * h * h / 6;
            }
            table[x] = (int) Math.max(0, Math.min(255, Math.round(v)));
        }
        return table;
    }
}
