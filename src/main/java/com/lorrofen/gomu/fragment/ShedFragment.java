/*
 * Shows a buy page and a sell page in a ViewPager, with tabs built from the pager's page titles.
 * onCreateView inflates the layout and gives the pager an adapter over the child fragment manager.
 * It then links the TabLayout to that pager. onAttach requires the hosting context to implement
 * OnFragmentInteractionListener and keeps it in mListener until onDetach clears it.
 */
package com.lorrofen.gomu.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrofen.gomu.R;
import com.lorrofen.gomu.fragment.shed.BuyFragment;
import com.lorrofen.gomu.fragment.shed.SellFragment;

/**
 * The user's shed: a BUY page and a SELL page under tabs.
 */
public class ShedFragment extends Fragment {
    /**
     * The host context, set in onAttach and null again after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ShedFragment() {
        // Required empty public constructor
    }

    public static ShedFragment newInstance() {
        ShedFragment fragment = new ShedFragment();
        // Sets an empty arguments bundle; nothing is read from it here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shed, container, false);

        ViewPager viewPager = rootView.findViewById(R.id.container);
        // The pages are children of this fragment, so they live and die with it.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the buy page and any other position is the sell page;
                // FragmentPagerAdapter calls this only for a page that the child fragment manager
                // does not already hold.
                return position == 0 ? BuyFragment.newInstance(1) : SellFragment.newInstance(2);
            }

            @Override
            public int getCount() {
                // Must stay equal to the positions that getItem and getPageTitle handle, 0 and 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "BUY" : "SELL";
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here at attach time, not later at first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
