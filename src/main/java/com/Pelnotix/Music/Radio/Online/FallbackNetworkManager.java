/*
 * Tracks a position in a sequence of fallback networks. On each request it scans forward from that
 * position for an adapter, then passes that adapter a container found inside the caller's view.
 * All state is static, so every instance of the manager shares one index and one set of adapter
 * objects. The dispatch methods forward the host activity's start, stop and destroy events to each
 * adapter created so far. resetFallbackIndex rewinds the position so that the next
 * getNextFallbackNetwork call scans from the first index again.
 */
package com.Pelnotix.Music.Radio.Online;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements FallbackNetwork {

    /**
     * Feeds both MAX_NETWORKS and the selection test in getNextFallbackNetwork, so changing it
     * alters the scan bound and whether an adapter can be chosen.
     */
    private static final boolean FALLBACK_FEATURE_ENABLED = false;
    private static final boolean SECONDARY_FEATURE_ENABLED = false;
    /**
     * One static slot per adapter, shared by every manager instance. A slot stays null until its
     * adapter is created, and the dispatch methods below rely on that null to skip it.
     */
    private static NetworkAdapterOne mNetAdOne;
    private static NetworkAdapterTwo mNetAdTwo;
    private static NetworkAdapterThree mNetAdThree;
    private static NetworkAdapterFour mNetAdFour;
    private static DisabledAdapterOne mNetAdFive;
    private static NetworkAdapterFive mNetAdSix;
    private static LeadBoltAdapter mNetAdSeven;
    private static NetworkAdapterSix mNetAdEight;
    private static DisabledAdapterFour mNetAdNine;
    private static NetworkAdapterSeven mNetAdTen;
    private static DisabledAdapterFive mNetAdEleven;
    private static NetworkAdapterEight mNetAdTwelve;
    private static DisabledAdapterThree mNetAdThirteen;
    private static DisabledAdapterTwo mNetAdFourteen;
    private static NetworkAdapterNine mNetAdFifteen;
    /**
     * Position of the last network tried. It starts at 0, grows by one on each
     * getNextFallbackNetwork call made with a non-null view, and goes back to 0 only through
     * resetFallbackIndex.
     */
    private static int mCurrentFallbackIndex;
    private static int mAdCountOne = -1;
    private static int mAdCountTwo = -1;
    private static int mAdCountThree = -1;
    private static int mAdCountFour = -1;
    private static int mAdCountFive = -1;
    private static int mAdCountSix = -1;
    private static int mAdCountSeven = 0;
    private static int mAdCountEight = -1;
    private static int mAdCountNine = -1;
    private static int mAdCountTen = -1;
    private static int mAdCountEleven = -1;
    private static int mAdCountTwelve = -1;
    private static int mAdCountThirteen = -1;
    private static int mAdCountFourteen = -1;
    private static int mAdCountFifteen = -1;
    private static int mAdCountSixteen = -1;
    private static int mAdCountSeventeen = -1;
    private static int mAdCountEighteen = -1;
    private static int mAdCountNineteen = -1;
    private static int mAdCountTwenty = -1;
    private static int mAdCountTwentyOne = -1;
    private static int mAdCountTwentyTwo = -1;
    private static int mAdCountTwentyThree = -1;
    private static int mAdCountTwentyFour = -1;
    private static int mAdCountTwentyFive = -1;
    private static int mAdCountTwentySix = -1;
    private static int mAdCountTwentySeven = -1;
    private static int mAdCountTwentyEight = -1;
    private static int mAdCountTwentyNine = -1;
    private static int mAdCountThirty = -1;
    private static boolean sIsHWAccelerated = false;
    /**
     * With FALLBACK_FEATURE_ENABLED false this is Math.max(0, 9) = 9; with it true it would be
     * Math.max(1, 9) = 9, so the bound is 9 either way.
     */
    private static final int MAX_NETWORKS = Math.max(FALLBACK_FEATURE_ENABLED ? 1 : 0, 9);

    static void init() {
    }

    /**
     * Resets the fallback index to zero.
     */
    @Override
    public final void resetFallbackIndex() {
        String resetIndexString = "resetting mCurrentFallbackIndex from " + mCurrentFallbackIndex + " to 0";
        // After this, the next getNextFallbackNetwork call scans from index 1.
        mCurrentFallbackIndex = 0;
    }

    /**
     * Picks the next fallback network and hands it the container found in the given view.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // Returning here leaves mCurrentFallbackIndex unchanged, so a null view does not use up a
        // position.
        if (view == null) {
            return;
        }

        String mCurrentFallbackIndexString = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + mCurrentFallbackIndex;
        String nextNetworkString = "getNextFallbackNetwork starting from: " + (mCurrentFallbackIndex + 1);
        // The index is stored before the scan, so it advances by one even when no adapter is
        // chosen. For example, a stored 0 becomes 1, and the scan covers indexes 1 through 9.
        int currentIndex = mCurrentFallbackIndex + 1;
        mCurrentFallbackIndex = currentIndex;
        FallbackAdapter networkAdSelected = null;
        // Once the stored index has reached 9 or more, the start index exceeds MAX_NETWORKS and
        // the loop body never runs, so nothing is selected until resetFallbackIndex is called.
        while (currentIndex <= MAX_NETWORKS) {
            // This branch needs both the flag and an index of -1. With the flag false as declared,
            // the test fails for every index, the loop only counts up, and networkAdSelected stays
            // null.
            if (FALLBACK_FEATURE_ENABLED && currentIndex == -1) {
                // Records the matched index so that the next call resumes the scan just after it.
                mCurrentFallbackIndex = currentIndex;
                // The adapter is created on first selection and then kept in its static slot, so
                // later selections and the dispatch methods reuse the same object.
                if (mNetAdSeven == null) {
                    mNetAdSeven = new LeadBoltAdapter();
                }
                networkAdSelected = mNetAdSeven;
                String addingNetworkString = "chose LeadBolt, index: " + currentIndex;
                break;
            }
            currentIndex++;
        }

        if (networkAdSelected != null) {
            // Gives the adapter a back-reference to this manager and marks it enabled before it is
            // asked about a container.
            networkAdSelected.manager = this;
            networkAdSelected.enabled = true;
        }

        if (networkAdSelected != null) {
            // The adapter's own getMaxAttempts value is passed to ViewFinder.find together with
            // the caller's view.
            View buttonContainer = ViewFinder.find(view, networkAdSelected.getMaxAttempts());
            // If no container is found, the adapter is never consulted for this call, although the
            // index has already advanced.
            if (buttonContainer != null) {
                networkAdSelected.isAvailableFor(activity, buttonContainer);
            }
        }
    }

    static void checkReady() {
        if (mNetAdOne != null) {
            NetworkAdapterOne networkAdapter = mNetAdOne;
        }
        if (mNetAdTwo != null) {
            NetworkAdapterTwo networkAdapter = mNetAdTwo;
        }
        if (mNetAdThree != null) {
            NetworkAdapterThree networkAdapter = mNetAdThree;
        }
        if (mNetAdFour != null) {
            NetworkAdapterFour networkAdapter = mNetAdFour;
        }
        if (mNetAdFive != null) {
            DisabledAdapterOne networkAdapter = mNetAdFive;
        }
        if (mNetAdSix != null) {
            NetworkAdapterFive networkAdapter = mNetAdSix;
        }
        if (mNetAdSeven != null) {
            LeadBoltAdapter networkAdapter = mNetAdSeven;
        }
        if (mNetAdEight != null) {
            NetworkAdapterSix networkAdapter = mNetAdEight;
        }
        if (mNetAdNine != null) {
            DisabledAdapterFour networkAdapter = mNetAdNine;
        }
        if (mNetAdTen != null) {
            NetworkAdapterSeven networkAdapter = mNetAdTen;
        }
        if (mNetAdEleven != null) {
            DisabledAdapterFive networkAdapter = mNetAdEleven;
        }
        if (mNetAdTwelve != null) {
            NetworkAdapterEight networkAdapter = mNetAdTwelve;
        }
        if (mNetAdThirteen != null) {
            DisabledAdapterThree networkAdapter = mNetAdThirteen;
        }
        if (mNetAdFourteen != null) {
            DisabledAdapterTwo networkAdapter = mNetAdFourteen;
        }
        if (mNetAdFifteen != null) {
            NetworkAdapterNine networkAdapter = mNetAdFifteen;
        }
    }

    static void checkStopped() {
        if (mNetAdOne != null) {
            NetworkAdapterOne networkAdapter = mNetAdOne;
        }
        if (mNetAdTwo != null) {
            NetworkAdapterTwo networkAdapter = mNetAdTwo;
        }
        if (mNetAdThree != null) {
            NetworkAdapterThree networkAdapter = mNetAdThree;
        }
        if (mNetAdFour != null) {
            NetworkAdapterFour networkAdapter = mNetAdFour;
        }
        if (mNetAdFive != null) {
            DisabledAdapterOne networkAdapter = mNetAdFive;
        }
        if (mNetAdSix != null) {
            NetworkAdapterFive networkAdapter = mNetAdSix;
        }
        if (mNetAdSeven != null) {
            LeadBoltAdapter networkAdapter = mNetAdSeven;
        }
        if (mNetAdEight != null) {
            NetworkAdapterSix networkAdapter = mNetAdEight;
        }
        if (mNetAdNine != null) {
            DisabledAdapterFour networkAdapter = mNetAdNine;
        }
        if (mNetAdTen != null) {
            NetworkAdapterSeven networkAdapter = mNetAdTen;
        }
        if (mNetAdEleven != null) {
            DisabledAdapterFive networkAdapter = mNetAdEleven;
        }
        if (mNetAdTwelve != null) {
            NetworkAdapterEight networkAdapter = mNetAdTwelve;
        }
        if (mNetAdThirteen != null) {
            DisabledAdapterThree networkAdapter = mNetAdThirteen;
        }
        if (mNetAdFourteen != null) {
            DisabledAdapterTwo networkAdapter = mNetAdFourteen;
        }
        if (mNetAdFifteen != null) {
            NetworkAdapterNine networkAdapter = mNetAdFifteen;
        }
    }

    /**
     * Forwards the destroy event to each adapter slot in a fixed order, one through fifteen,
     * skipping any slot that is still null because its adapter was never created.
     */
    static void dispatchDestroy(Activity activity) {
        if (mNetAdOne != null) {
            mNetAdOne.onActivityDestroy(activity);
        }
        if (mNetAdTwo != null) {
            mNetAdTwo.onActivityDestroy(activity);
        }
        if (mNetAdThree != null) {
            mNetAdThree.onActivityDestroy(activity);
        }
        if (mNetAdFour != null) {
            mNetAdFour.onActivityDestroy(activity);
        }
        if (mNetAdFive != null) {
            mNetAdFive.onActivityDestroy(activity);
        }
        if (mNetAdSix != null) {
            mNetAdSix.onActivityDestroy(activity);
        }
        if (mNetAdSeven != null) {
            mNetAdSeven.onActivityDestroy(activity);
        }
        if (mNetAdEight != null) {
            mNetAdEight.onActivityDestroy(activity);
        }
        if (mNetAdNine != null) {
            mNetAdNine.onActivityDestroy(activity);
        }
        if (mNetAdTen != null) {
            mNetAdTen.onActivityDestroy(activity);
        }
        if (mNetAdEleven != null) {
            mNetAdEleven.onActivityDestroy(activity);
        }
        if (mNetAdTwelve != null) {
            mNetAdTwelve.onActivityDestroy(activity);
        }
        if (mNetAdThirteen != null) {
            mNetAdThirteen.onActivityDestroy(activity);
        }
        if (mNetAdFourteen != null) {
            mNetAdFourteen.onActivityDestroy(activity);
        }
        if (mNetAdFifteen != null) {
            mNetAdFifteen.onActivityDestroy(activity);
        }
    }

    /**
     * Same fixed order and null skipping as dispatchDestroy, forwarding the stop event instead.
     */
    static void dispatchStop(Activity activity) {
        if (mNetAdOne != null) {
            mNetAdOne.onActivityStop(activity);
        }
        if (mNetAdTwo != null) {
            mNetAdTwo.onActivityStop(activity);
        }
        if (mNetAdThree != null) {
            mNetAdThree.onActivityStop(activity);
        }
        if (mNetAdFour != null) {
            mNetAdFour.onActivityStop(activity);
        }
        if (mNetAdFive != null) {
            mNetAdFive.onActivityStop(activity);
        }
        if (mNetAdSix != null) {
            mNetAdSix.onActivityStop(activity);
        }
        if (mNetAdSeven != null) {
            mNetAdSeven.onActivityStop(activity);
        }
        if (mNetAdEight != null) {
            mNetAdEight.onActivityStop(activity);
        }
        if (mNetAdNine != null) {
            mNetAdNine.onActivityStop(activity);
        }
        if (mNetAdTen != null) {
            mNetAdTen.onActivityStop(activity);
        }
        if (mNetAdEleven != null) {
            mNetAdEleven.onActivityStop(activity);
        }
        if (mNetAdTwelve != null) {
            mNetAdTwelve.onActivityStop(activity);
        }
        if (mNetAdThirteen != null) {
            mNetAdThirteen.onActivityStop(activity);
        }
        if (mNetAdFourteen != null) {
            mNetAdFourteen.onActivityStop(activity);
        }
        if (mNetAdFifteen != null) {
            mNetAdFifteen.onActivityStop(activity);
        }
    }

    /**
     * Same fixed order and null skipping as dispatchDestroy, forwarding the start event instead.
     */
    static void dispatchStart(Activity activity) {
        if (mNetAdOne != null) {
            mNetAdOne.onActivityStart(activity);
        }
        if (mNetAdTwo != null) {
            mNetAdTwo.onActivityStart(activity);
        }
        if (mNetAdThree != null) {
            mNetAdThree.onActivityStart(activity);
        }
        if (mNetAdFour != null) {
            mNetAdFour.onActivityStart(activity);
        }
        if (mNetAdFive != null) {
            mNetAdFive.onActivityStart(activity);
        }
        if (mNetAdSix != null) {
            mNetAdSix.onActivityStart(activity);
        }
        if (mNetAdSeven != null) {
            mNetAdSeven.onActivityStart(activity);
        }
        if (mNetAdEight != null) {
            mNetAdEight.onActivityStart(activity);
        }
        if (mNetAdNine != null) {
            mNetAdNine.onActivityStart(activity);
        }
        if (mNetAdTen != null) {
            mNetAdTen.onActivityStart(activity);
        }
        if (mNetAdEleven != null) {
            mNetAdEleven.onActivityStart(activity);
        }
        if (mNetAdTwelve != null) {
            mNetAdTwelve.onActivityStart(activity);
        }
        if (mNetAdThirteen != null) {
            mNetAdThirteen.onActivityStart(activity);
        }
        if (mNetAdFourteen != null) {
            mNetAdFourteen.onActivityStart(activity);
        }
        if (mNetAdFifteen != null) {
            mNetAdFifteen.onActivityStart(activity);
        }
    }
}
