// Stand-in for GPUImage's sharpen filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

public class SharpenFilter extends ShaderFilterBase {
    /**
     * Above 0 sharpens, below 0 softens; 0 leaves the image as it is.
     */
    float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
