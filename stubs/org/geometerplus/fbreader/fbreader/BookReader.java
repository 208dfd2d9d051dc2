package org.geometerplus.fbreader.fbreader;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) book view: only what the app calls.
 */
public class BookReader {

    private final AnimationManager animationManager = new AnimationManager();

    public AnimationManager getAnimationManager() {
        return animationManager;
    }
}
