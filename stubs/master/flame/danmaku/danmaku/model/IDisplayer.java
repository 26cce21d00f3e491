// Stand-in for the danmaku library's IDisplayer (no registry serves it): the screen that danmaku are shown on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	int DANMAKU_STYLE_STROKEN = 2;

	float getDensity();
}
