package com.welteren.module.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the registration pages (EmailFragment, PhoneFragment), which build their own views.
 */
public class BaseFragment extends Fragment {
}
