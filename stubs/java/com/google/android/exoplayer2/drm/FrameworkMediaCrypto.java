// Stand-in for ExoPlayer 2.x FrameworkMediaCrypto.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
