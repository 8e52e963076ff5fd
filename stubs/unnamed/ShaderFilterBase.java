// Stand-in for GPUImage's base filter (kept by the app in package unnamed; GPUImage cannot render
// here). As is, it is the pass-through filter. No renderer draws any filter: each holds the values
// set on it.
package unnamed;

public class ShaderFilterBase {
}
