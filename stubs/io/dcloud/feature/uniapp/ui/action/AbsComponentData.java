// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves.
package io.dcloud.feature.uniapp.ui.action;

import java.util.HashMap;
import java.util.Map;

/** What the page declared for a component: here, its styles. */
public class AbsComponentData {

    final Map<String, Object> styles;

    public AbsComponentData(Map<String, Object> styles) {
        this.styles = styles == null ? new HashMap<String, Object>() : styles;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }
}
