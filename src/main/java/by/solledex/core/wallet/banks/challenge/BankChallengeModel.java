/*
 * Keeps the challenge's question list and a cursor into it, and dispatches each question to a
 * callback according to its type. submitAnswer stores a non-blank answer on the current question
 * and moves the cursor forward. getNextQuestion either dispatches the question at the cursor or,
 * once the cursor reaches the end, PUTs the whole challenge back to the server. The list is the
 * one owned by the bank's Challenge, so answers set here are what the JSON mapper serializes.
 */
package by.solledex.core.wallet.banks.challenge;

import by.solledex.core.datastore.Endpoint;
import by.solledex.core.datastore.EndpointDefs;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.internet.Internet;
import by.solledex.core.other.Log;
import by.solledex.core.other.Util;
import by.solledex.core.wallet.banks.CustomerBank;

import java.util.List;

import org.json.JSONException;

public class BankChallengeModel {

    public interface NextQuestionCallback {
        void textQuestion(String text);
        void imageQuestion(String text, String image);
        void multiChoiceQuestion(String text, List<Question.Choice> choices);
        void noMoreQuestions();
    }

    private static final String TAG = BankChallengeModel.class.getSimpleName();
    private static final Challenge.Mapper CHALLENGE_MAPPER = new Challenge.Mapper();
    private WallabyApi api;
    private CustomerBank customerBank;
    private List<Question> questions;
    private int questionIndex;

    public BankChallengeModel(WallabyApi api, CustomerBank customerBank) {
        this.api = api;
        this.customerBank = customerBank;
        this.questions = customerBank.getChallenge().getQuestions();
    }

    public void getNextQuestion(NextQuestionCallback callback) {
        // With three questions, the third accepted answer moves the index to 3, which triggers the
        // upload instead of another question.
        if (questionIndex == questions.size()) {
            handleNoMoreQuestions(callback);
        } else {
            Question question = questions.get(questionIndex);
            // A type that matches none of these cases calls no callback method.
            switch (question.getType()) {
                case "text":
                    callback.textQuestion(question.getText());
                    break;
                case "choice":
                    callback.multiChoiceQuestion(question.getText(), question.getChoices());
                    break;
                case "image":
                    callback.imageQuestion(question.getText(), question.getImage());
                    break;
            }
        }
    }

    /**
     * An accepted answer is written onto the current question before the index advances. A null or
     * whitespace-only answer such as "  " returns false and leaves the index unchanged.
     */
    public boolean submitAnswer(String answer) {
        boolean correct = false;
        if (answer != null && !answer.trim().isEmpty()) {
            Question question = questions.get(questionIndex++);
            question.setValue(answer);
            correct = true;
        }
        return correct;
    }

    /**
     * Sends the challenge, serialized to a JSON string under "challenge", in a PUT to the bank's
     * URL. On completion it clears the API cache and then reports that the questions are finished.
     * If serialization throws, the error is logged and completion is reported without sending.
     */
    private void handleNoMoreQuestions(final NextQuestionCallback callback) {
        try {
            Endpoint endpoint = EndpointDefs.CUSTOMER_BANKS_V4();
            endpoint.setRequestMethod(Internet.REQ_METHOD.PUT);
            endpoint.setUrlFields(customerBank.getId());
            String bankParam = "challenge";
            String bankValue = CHALLENGE_MAPPER.toJson(customerBank.getChallenge()).toString();
            endpoint.addParameter(bankParam, bankValue);

            api.getFromInternet(endpoint, new Runnable() {
                @Override
                public void run() {
                    api.clearCache();
                    callback.noMoreQuestions();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, Util.getStackTrace(e));
            callback.noMoreQuestions();
        }
    }
}
