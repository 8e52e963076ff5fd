// Stand-in for GPUImage's vignette filter (kept by the app in package unnamed; GPUImage cannot
// render here). It holds the values set on it.
package unnamed;

/**
 * Setters only store their values; GPUImage's vignette filter also passes them to its shader.
 */
public class VignetteFilter extends ShaderFilterBase {
    /**
     * Distance from the centre, as a fraction of the half diagonal, where the vignette begins.
     */
    float vignetteStart = 0.75f;
    /**
     * Red, green and blue of the edges, each 0..1.
     */
    float[] vignetteColor = {0f, 0f, 0f};

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }
}
