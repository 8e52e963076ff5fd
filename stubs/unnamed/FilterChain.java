// Stand-in for GPUImage's filter group (kept by the app in package unnamed; GPUImage cannot render
// here). It holds the filters that run one after another.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FilterChain extends ShaderFilterBase {
    private final List<ShaderFilterBase> filters;

    public FilterChain(List<ShaderFilterBase> filters) {
        // Copies the list and throws on null; GPUImageFilterGroup keeps the given list.
        this.filters = new ArrayList<>(filters);
    }

    public List<ShaderFilterBase> getFilters() {
        return filters;
    }

    /**
     * Drops the filters; the chain is not used afterwards.
     */
    public void release() {
        filters.clear();
    }
}
