// Stand-in for GPUImage's brightness filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

public class BrightnessFilter extends ShaderFilterBase {
    /**
     * Added to each colour channel; 0 leaves the image as it is.
     */
    float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
