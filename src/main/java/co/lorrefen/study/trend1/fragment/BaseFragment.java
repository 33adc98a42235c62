/*
 * Base fragment that stores the host activity in context during onCreate, for subclasses to use in
 * later callbacks, and offers a short toast helper.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    Context context;

    public BaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context stays null until this runs, so subclasses must not read it before onCreate.
        context = getLifecycleActivity();
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void showToast(String toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

}
