/*
 * Sits between the fragment and the model. Each request from the fragment puts the view into
 * loading mode and goes to the model. The model's answers return through the NextQuestionCallback
 * methods, which show the matching question and restore normal mode. Completion arrives from the
 * model's upload callback and is passed through enqueueViewOperation instead of touching the view
 * directly.
 */
package by.solledex.core.wallet.banks.challenge;

import by.solledex.core.BasePresenter;
import by.solledex.core.ViewMode;

import java.util.List;

public class BankChallengePresenter extends BasePresenter<BankChallengeFrag> implements BankChallengeModel.NextQuestionCallback {

    private BankChallengeModel model;

    public BankChallengePresenter(BankChallengeModel model) {
        this.model = model;
    }

    public void getNextQuestion() {
        view.setViewMode(ViewMode.LOADING);
        model.getNextQuestion(this);
    }

    /**
     * A rejected answer shows the dialog and restores normal mode without advancing. An accepted
     * one fetches the next question, or starts the upload once the list is exhausted.
     */
    public void submitAnswer(String answer) {
        view.setViewMode(ViewMode.LOADING);
        boolean correctAnswer = model.submitAnswer(answer);
        if (correctAnswer) {
            model.getNextQuestion(this);
        } else {
            view.showInvalidAnswerDialog();
            view.setViewMode(ViewMode.NORMAL);
        }
    }

    @Override
    public void textQuestion(String text) {
        view.showTextQuestion(text);
        view.setViewMode(ViewMode.NORMAL);
    }

    @Override
    public void imageQuestion(String text, String image) {
        view.showImageQuestion(text, image);
        view.setViewMode(ViewMode.NORMAL);
    }

    @Override
    public void multiChoiceQuestion(String text, List<Question.Choice> choices) {
        view.showMultiChoiceQuestion(text, choices);
        view.setViewMode(ViewMode.NORMAL);
    }

    @Override
    public void noMoreQuestions() {
        enqueueViewOperation(new Runnable() {
            @Override
            public void run() {
                view.challengeCompleted();
            }
        });
    }
}
