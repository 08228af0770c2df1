/*
 * Hosts five bottom-navigation tabs as fragments in one container, each under a fixed tag: "home",
 * "sale", "shed", "planner" or "setting". onCreate reuses any fragments the manager restored,
 * creates the rest, and adds only home on a fresh start. The navigation listener calls one
 * switchFragment method per tab, which hides the others and shows the chosen fragment, adding it
 * first if the manager doesn't hold it yet. Fragments are hidden rather than replaced, so each
 * keeps its views while another tab is open. activeTab holds the last tab chosen.
 */
package com.lorrofen.gomu;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.lorrofen.gomu.fragment.HomeFragment;
import com.lorrofen.gomu.fragment.PlannerFragment;
import com.lorrofen.gomu.fragment.SaleFragment;
import com.lorrofen.gomu.fragment.SettingsFragment;
import com.lorrofen.gomu.fragment.ShedFragment;
import com.lorrofen.gomu.helper.BottomNavigationViewHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One empty onFragmentInteraction serves all five listener interfaces, because they share that
 * signature.
 */
public class HomeActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener
        , SaleFragment.OnFragmentInteractionListener
        , ShedFragment.OnFragmentInteractionListener
        , PlannerFragment.OnFragmentInteractionListener
        , SettingsFragment.OnFragmentInteractionListener {

    HomeFragment homeFragment;
    ShedFragment shedFragment;
    PlannerFragment plannerFragment;
    SettingsFragment settingsFragment;
    SaleFragment saleFragment;
    /**
     * Set to the tag of the last tab switched to; read only in log lines.
     */
    private String activeTab;
    private FragmentManager fManager;
    BottomNavigationView navigation;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false for an unknown id tells BottomNavigationView not to mark that item
            // as selected.
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    switchFragmentHome();
                    break;
                case R.id.navigation_on_sale:
                    switchFragmentSale();
                    break;
                case R.id.navigation_my_shed:
                    switchFragmentShed();
                    break;
                case R.id.navigation_planner:
                    switchFragmentPlanner();
                    break;
                case R.id.navigation_settings:
                    switchFragmentSettings();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    public void switchFragmentHome(){
        // The tag lookup decides between showing an existing fragment and adding it, so each
        // method's tag must match the one its add uses.
        if(fManager.findFragmentByTag("home") != null){
            //if the fragment exists, show it.
            fManager.beginTransaction().hide(saleFragment).commit();
            fManager.beginTransaction().hide(shedFragment).commit();
            fManager.beginTransaction().hide(plannerFragment).commit();
            fManager.beginTransaction().hide(settingsFragment).commit();
            // Each hide and show is its own transaction; commit schedules it, and scheduled
            // transactions run in call order on the main thread.
            fManager.beginTransaction().show(homeFragment).commit();
            Log.d("BTAB","Touch - home, Active - " + activeTab);
        } else{
            //if the fragment does not exist, add it to the fragment manager.
            FragmentTransaction ft = fManager.beginTransaction();
            ft.add(R.id.fragment, homeFragment, "home");
            ft.commit();
            fManager.beginTransaction().show(homeFragment).commit();
            Log.d("BTAB","NEW!!!! Home");
        }

        //update active tab
        activeTab = "home";
    }

    public void switchFragmentSale(){
        if(fManager.findFragmentByTag("sale") != null){
            //if the fragment exists, show it.
            fManager.beginTransaction().hide(homeFragment).commit();
            fManager.beginTransaction().hide(shedFragment).commit();
            fManager.beginTransaction().hide(plannerFragment).commit();
            fManager.beginTransaction().hide(settingsFragment).commit();
            fManager.beginTransaction().show(saleFragment).commit();
            Log.d("BTAB","Touch - sale, Active - " + activeTab);
        } else{
            //if the fragment does not exist, hide the others and add it to the fragment manager.
            FragmentTransaction ft = fManager.beginTransaction();
            // For a first visit, hiding the other tabs and adding this one happen in a single
            // transaction.
            ft.hide(homeFragment).hide(shedFragment).hide(plannerFragment).hide(settingsFragment);
            ft.add(R.id.fragment, saleFragment, "sale");
            ft.commit();
            // This show is committed after the add, and transactions run in order, so it applies
            // to the fragment just added.
            fManager.beginTransaction().show(saleFragment).commit();
            Log.d("BTAB","NEW!!!! Sale");
        }

        //update active tab
        activeTab = "sale";
    }

    public void switchFragmentShed(){
        if(fManager.findFragmentByTag("shed") != null){
            //if the fragment exists, show it.
            fManager.beginTransaction().hide(saleFragment).commit();
            fManager.beginTransaction().hide(homeFragment).commit();
            fManager.beginTransaction().hide(plannerFragment).commit();
            fManager.beginTransaction().hide(settingsFragment).commit();
            fManager.beginTransaction().show(shedFragment).commit();
            Log.d("BTAB","Touch - shed, Active - " + activeTab);
        } else{
            //if the fragment does not exist, hide the others and add it to the fragment manager.
            FragmentTransaction ft = fManager.beginTransaction();
            ft.hide(saleFragment).hide(homeFragment).hide(plannerFragment).hide(settingsFragment);
            ft.add(R.id.fragment, shedFragment, "shed");
            ft.commit();
            fManager.beginTransaction().show(shedFragment).commit();
            Log.d("BTAB","NEW!!!! Shed");
        }

        //update active tab
        activeTab = "shed";
    }

    public void switchFragmentPlanner(){
        if(fManager.findFragmentByTag("planner") != null){
            //if the fragment exists, show it.
            fManager.beginTransaction().hide(saleFragment).commit();
            fManager.beginTransaction().hide(shedFragment).commit();
            fManager.beginTransaction().hide(homeFragment).commit();
            fManager.beginTransaction().hide(settingsFragment).commit();
            fManager.beginTransaction().show(plannerFragment).commit();
            Log.d("BTAB","Touch - planner, Active - " + activeTab);
        } else{
            //if the fragment does not exist, hide the others and add it to the fragment manager.
            FragmentTransaction ft = fManager.beginTransaction();
            ft.hide(saleFragment).hide(shedFragment).hide(homeFragment).hide(settingsFragment);
            ft.add(R.id.fragment, plannerFragment, "planner");
            ft.commit();
            fManager.beginTransaction().show(plannerFragment).commit();
            Log.d("BTAB","NEW!!!! Planner");
        }

        //update active tab
        activeTab = "planner";

    }

    public void switchFragmentSettings(){
        // The tag here is "setting", not "settings"; onCreate and the add below use the same
        // string.
        if(fManager.findFragmentByTag("setting") != null){
            //if the fragment exists, show it.
            fManager.beginTransaction().hide(saleFragment).commit();
            fManager.beginTransaction().hide(shedFragment).commit();
            fManager.beginTransaction().hide(plannerFragment).commit();
            fManager.beginTransaction().hide(homeFragment).commit();
            fManager.beginTransaction().show(settingsFragment).commit();
            Log.d("BTAB","Touch - setting, Active - " + activeTab);
        } else{
            //if the fragment does not exist, hide the others and add it to the fragment manager.
            FragmentTransaction ft = fManager.beginTransaction();
            ft.hide(saleFragment).hide(shedFragment).hide(plannerFragment).hide(homeFragment);
            ft.add(R.id.fragment, settingsFragment, "setting");
            ft.commit();
            fManager.beginTransaction().show(settingsFragment).commit();
            Log.d("BTAB","NEW!!!! Setting");
        }

        //update active tab
        activeTab = "setting";

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //show homepage on load
        fManager = getSupportFragmentManager();
        // All five fragments are created up front and reused, so each field is the instance the
        // manager holds under its tag once added. A recreated activity takes the ones that the
        // manager restored.
        homeFragment = (HomeFragment) fManager.findFragmentByTag("home");
        if (homeFragment == null) homeFragment = HomeFragment.newInstance();
        shedFragment = (ShedFragment) fManager.findFragmentByTag("shed");
        if (shedFragment == null) shedFragment = ShedFragment.newInstance();
        settingsFragment = (SettingsFragment) fManager.findFragmentByTag("setting");
        if (settingsFragment == null) settingsFragment = SettingsFragment.newInstance();
        plannerFragment = (PlannerFragment) fManager.findFragmentByTag("planner");
        if (plannerFragment == null) plannerFragment = PlannerFragment.newInstance();
        saleFragment = (SaleFragment) fManager.findFragmentByTag("sale");
        if (saleFragment == null) saleFragment = SaleFragment.newInstance();

        // Only a fresh start adds home; after recreation the manager restores the added fragments
        // itself, and adding a restored instance again would throw.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fManager.beginTransaction();
            ft.add(R.id.fragment, homeFragment, "home");
            ft.commit();
        }

        navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Clicking the sale item's view selects that tab through the same listener a user tap would,
     * so switchFragmentSale runs and the bar highlights Sale.
     */
    public void clickSale(){
        View view = navigation.findViewById(R.id.navigation_on_sale);
        view.performClick();
    }
}
