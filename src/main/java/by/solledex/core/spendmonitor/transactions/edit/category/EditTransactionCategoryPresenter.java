/*
 * Drives the category picker: it puts the view into loading mode, calls the model and posts each
 * result back through enqueueViewOperation. Loading a list ends by restoring normal mode after the
 * list is shown.
 */
package by.solledex.core.spendmonitor.transactions.edit.category;

import by.solledex.core.BasePresenter;
import by.solledex.core.Callback;
import by.solledex.core.ViewMode;

import java.util.List;

/**
 * Edit transaction category screen presenter.
 */
public class EditTransactionCategoryPresenter extends BasePresenter<EditTransactionCategoryFrag> {
    private EditTransactionCategoryModel model;

    public EditTransactionCategoryPresenter(EditTransactionCategoryModel model) {
        this.model = model;
    }

    public void getTransactionCategories() {
        view.setViewMode(ViewMode.LOADING);

        model.getTransactionCategories(new EditTransactionCategoryModel.TransactionCategoryCallback() {
            @Override
            public void onCompleted(final List<TransactionCategory> transactionCategories, final TransactionCategory selectedCategory) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showTransactionCategories(transactionCategories, selectedCategory);
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    public void updateTransactionCategory(TransactionCategory newCategory) {
        // Loading mode is never cleared on this path; transactionCategoryUpdated leaves the screen
        // instead.
        view.setViewMode(ViewMode.LOADING);

        model.updateCategory(newCategory, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.transactionCategoryUpdated();
                    }
                });
            }
        });
    }
}
