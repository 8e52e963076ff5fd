// Stand-in for GPUImage's contrast filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

public class ContrastFilter extends ShaderFilterBase {
    /**
     * Scales the distance of each channel from mid grey; 1 leaves the image as it is.
     */
    float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
