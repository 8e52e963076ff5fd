// Stand-in for GPUImage's white balance filter (kept by the app in package unnamed; GPUImage
// cannot render here). It holds the value set on it.
package unnamed;

/**
 * The setter only stores it; GPUImage's filter also converts it into a shader uniform.
 */
public class WhiteBalanceFilter extends ShaderFilterBase {
    /**
     * Colour temperature in kelvin; 5000 leaves the image as it is.
     */
    float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
