package com.wellaren.web;

import android.support.v4.app.Fragment;

/** The base of the module fragments that MainActivity shows. */
public abstract class BaseFragment extends Fragment {
}
