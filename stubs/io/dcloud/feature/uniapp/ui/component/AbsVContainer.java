// Stand-in for the uni-app host (io.dcloud.feature.uniapp), which no registry serves.
package io.dcloud.feature.uniapp.ui.component;

/** The parent container of a component in the page. */
public class AbsVContainer {
}
