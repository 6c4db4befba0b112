/*
 * Wires the home screen's current-project card. setup shows the stored project's preview and
 * routes both buttons to this listener, and onClick dispatches by view id either to reopen the
 * project in a window or to start checkout. Every step reads the ProjectStore singleton afresh and
 * does nothing when it is null.
 */
package com.beltatra.home2;

import android.view.View;
import android.view.ViewGroup;

import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectStore;
import com.beltatra.studio.project.ProjectWindow;
import com.beltatra.studio.project.order.CheckoutFlow;

public class HomeProjectClickListener implements View.OnClickListener {
    private void continueProject() {
        ProjectStore store = ProjectStore.getInstance();
        if (store == null) {
            return;
        }
        // Project, books, backs and category are read from the store at tap time, not when setup
        // ran.
        ProjectWindow projectWindow =
            new ProjectWindow(store.project, store.books, store.backs,
                                    store.categoryId, false);
        WindowManager.get().presentWindow(projectWindow);
    }

    private void startPurchase() {
        ProjectStore store = ProjectStore.getInstance();
        if (store == null) {
            return;
        }
        CheckoutFlow checkoutFlow =
            new CheckoutFlow(store.project, store.preview);
        checkoutFlow.promptPurchase();
    }

    public void setup(ViewGroup parent) {
        UIImageView projectImage = (UIImageView) parent.findViewById(R.id.projectImageId);
        ProjectStore store       = ProjectStore.getInstance();
        // With no store the buttons get no listener, so taps on them do nothing.
        if (store == null) {
            return;
        }
        
        projectImage.setPhoto(store.preview);

        parent.findViewById(R.id.continueBtnId).setOnClickListener(this);
        parent.findViewById(R.id.purchaseBtnId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons are ignored.
        final int id = view.getId();
        if (id == R.id.continueBtnId) {
            continueProject();
        } else if (id == R.id.purchaseBtnId) {
            startPurchase();
        }
    }
}
