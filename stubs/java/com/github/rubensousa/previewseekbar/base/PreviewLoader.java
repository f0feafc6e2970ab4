// Stand-in for previewseekbar's base.PreviewLoader: asked for a preview while the bar is scrubbed.
package com.github.rubensousa.previewseekbar.base;

public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
