/*
 * Keeps one AVTabNavigator history per tab and drives a shared back button from whichever tab is
 * current. Switching tabs replays that tab's latest command, and moving forward pushes a command
 * onto the current tab. A back click replays the previous command and hides the button once the
 * tab is back at its root. navigateToTab must run before any other call, since the others use the
 * current tab.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.support.annotation.NonNull;
import android.view.View;

import it.obderix.sealux.panels.browse_av.AVCommand;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class AVNavigationController {

    private AVTabNavigator mCurrentTab;
    private List<AVTabNavigator> mNavigators = new ArrayList<>();
    private View mBackButton;

    public AVNavigationController(View backButtonView) {
        mBackButton = backButtonView;
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentTab.navigateBack();
                final boolean isInRootState = mCurrentTab.isInRootState();
                if (isInRootState) {
                    mBackButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Drops all tab histories but keeps the current tab reference.
     */
    public void reset() {
        mNavigators.clear();
    }

    /**
     * A tab seen before keeps its history and the command given here is ignored; only a new tab
     * starts from it.
     */
    public void navigateToTab(AVTab tab, @NonNull AVCommand navigationCommand) {
        AVTabNavigator navigator = null;
        for (AVTabNavigator avTabNavigator : mNavigators) {
            if (avTabNavigator.getTab() == tab) {
                navigator = avTabNavigator;
                break;
            }
        }
        if (navigator == null) {
            navigator = new AVTabNavigator(tab);
            navigator.addNavigationCommand(navigationCommand);

            mNavigators.add(navigator);
        }

        mCurrentTab = navigator;
        mCurrentTab.navigateToLastState();
        updateBackButton();
    }

    public void navigateForwardInCurrentTab(@NonNull AVCommand navigationCommand) {
        mCurrentTab.addNavigationCommand(navigationCommand);
        mCurrentTab.navigateToLastState();
        if (!mCurrentTab.isInRootState()) {
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateBackButton() {
        VisibilityUtil
                .invisible(mBackButton)
                .orVisibleIf(!mCurrentTab.isInRootState());
    }

    public boolean isTabSelected(AVTab tab) {
        return mCurrentTab.getTab() == tab;
    }
}
