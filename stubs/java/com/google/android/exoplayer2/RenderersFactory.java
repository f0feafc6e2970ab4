// Stand-in for ExoPlayer 2.x RenderersFactory.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
