package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) page-turn animation holder: only
 * what the app calls. A chosen animation is used once resetAnimation runs.
 */
public class AnimationManager {

    private ZLViewEnums.Animation chosen = ZLViewEnums.Animation.none;
    private ZLViewEnums.Animation current = ZLViewEnums.Animation.none;

    public void setAnimation(ZLViewEnums.Animation animation) {
        chosen = animation;
    }

    public void resetAnimation() {
        current = chosen;
    }

    public ZLViewEnums.Animation getCurrentAnimation() {
        return current;
    }
}
