// Stand-in for GPUImage's exposure filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

public class ExposureFilter extends ShaderFilterBase {
    /**
     * In stops: each channel is multiplied by 2 to this power; 0 leaves the image as it is.
     */
    float exposure = 0f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
