// Stand-in for GPUImage's saturation filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

public class SaturationFilter extends ShaderFilterBase {
    /**
     * Mixes between grey (0) and the colour; 1 leaves the image as it is.
     */
    float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
