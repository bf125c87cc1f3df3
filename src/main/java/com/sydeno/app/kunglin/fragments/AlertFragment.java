/*
 * Declares an empty fragment with no view or behaviour of its own.
 */
package com.sydeno.app.kunglin.fragments;

import androidx.fragment.app.Fragment;

public class AlertFragment extends Fragment {
}
