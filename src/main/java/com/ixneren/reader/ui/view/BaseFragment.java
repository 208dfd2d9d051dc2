package com.ixneren.reader.ui.view;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain (support) fragments.
 */
public class BaseFragment extends Fragment {
}
