/*
 * Drives the verification screen. Each action sets the view to LOADING, calls AuthModel, and hands
 * the result back through enqueueViewOperation rather than touching the view inside the model
 * callback. Every failure path shows a dialog and restores NORMAL mode. The view type is the
 * fragment itself, which lets resendVerifyCode reach showResendingVerificationCodeDialog outside
 * the view interface.
 */
package by.solledex.core.account.confirmverifycode;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;
import by.solledex.core.account.auth.AuthModel;

import java.util.Map;

public class ConfirmVerifyCodePresenter extends BasePresenter<ConfirmVerifyCodeFrag> {

    private AuthModel model;

    public ConfirmVerifyCodePresenter(AuthModel model) {
        super();
        this.model = model;
    }

    void confirmUserVerificationCode(final String verificationCode) {
        view.setViewMode(ViewMode.LOADING);

        model.confirmUserVerificationCode(verificationCode, new AuthModel.VerifyCodeConfirmedCallback() {
            @Override
            public void onInvalidCodeFormat() {
                // onInvalidCodeFormat and onCodeConfirmError lead to separate view methods, and
                // both show a dialog with the same title.
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showInvalidCodeDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onCodeConfirmed() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // The mode is not reset to NORMAL here; the fragment moves on to the PIN
                        // screen instead.
                        view.onCodeConfirmed();
                    }
                });
            }

            @Override
            public void onCodeConfirmError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showCodeConfirmErrorDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * Called from the fragment's onStart, so the prompt is refreshed each time the screen becomes
     * visible.
     */
    public void getPromptTextForUserIdType() {
        view.setViewMode(ViewMode.LOADING);
        model.getUserSignIn(new AuthModel.Callback() {
            @Override
            public void onComplete(final Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // An empty map leaves pair null, and the error dialog is shown
                        // instead of the prompt.
                        Map.Entry<String, String> pair = null;

                        // Only the first entry is used. For a one-entry map keyed "email" or
                        // "mobile", the key picks the prompt wording and the value is the id shown
                        // in it.
                        if (data.entrySet().iterator().hasNext()) {
                            pair = data.entrySet().iterator().next();
                        }

                        if (pair == null) {
                            view.showErrorDialog();
                        } else {
                            view.showPromptForUserIdType(pair.getKey(), pair.getValue());
                        }
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }

    /**
     * After a resend succeeds, the view only shows a notice; the new code is entered through the
     * same confirmUserVerificationCode path.
     */
    public void resendVerifyCode() {
        view.setViewMode(ViewMode.LOADING);

        model.resendVerifyCode(new AuthModel.Callback() {
            @Override
            public void onComplete(final Map<String, String> data) {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        view.showResendingVerificationCodeDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }

            @Override
            public void onError() {
                enqueueViewOperation(new Runnable() {
                    @Override
                    public void run() {
                        // A failed resend shows the generic error, and dismissing it sends the
                        // user to the navigator root.
                        view.showErrorDialog();
                        view.setViewMode(ViewMode.NORMAL);
                    }
                });
            }
        });
    }
}
