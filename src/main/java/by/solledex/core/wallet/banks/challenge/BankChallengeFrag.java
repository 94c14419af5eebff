/*
 * Walks the user through a bank's challenge questions one at a time. setScrollableContentView
 * reads the CustomerBank from the arguments and builds the model and presenter. onStart attaches
 * the presenter and asks for the current question, and onStop detaches it. The presenter calls
 * back into the show*Question methods. Each one replaces the content area with a fresh layout and
 * installs an AnswerResolver that reads that layout's input. The submit button and the keyboard's
 * done action both hand the resolver's answer to the presenter, and challengeCompleted runs once
 * the questions are used up.
 */
package by.solledex.core.wallet.banks.challenge;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import by.solledex.core.BaseApp;
import by.solledex.core.NavigationMode;
import by.solledex.core.R;
import by.solledex.core.ScrollableBaseFrag;
import by.solledex.core.datastore.WallabyApi;
import by.solledex.core.wallet.banks.BankStatusPoller;
import by.solledex.core.wallet.banks.CustomerBank;

import java.util.List;

public class BankChallengeFrag extends ScrollableBaseFrag {

    /**
     * Created in setScrollableContentView; onStart, onStop and every submit rely on it already
     * existing.
     */
    private BankChallengePresenter presenter;
    /**
     * Container that holds exactly one question layout at a time; it is cleared before each new
     * question is inflated.
     */
    private ViewGroup content;
    /**
     * Replaced by every show*Question call, so it always reads the input of the question currently
     * on screen.
     */
    private AnswerResolver answerResolver;

    /**
     * The bank is stored under "customer_bank", and setScrollableContentView reads it back with
     * that same key, so the two must stay in sync.
     */
    public static BankChallengeFrag newInstance(CustomerBank customerBank) {
        Bundle args = new Bundle();
        args.putParcelable("customer_bank", customerBank);
        BankChallengeFrag fragment = new BankChallengeFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setScrollableContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bank_challenge, parent);
        CustomerBank customerBank = getArguments().getParcelable("customer_bank");
        setTitle(getString(R.string.bank_challenge_title));
        setNavigationMode(NavigationMode.BACK);

        content = (ViewGroup) rootView.findViewById(R.id.bank_challenge_content);
        rootView.findViewById(R.id.bank_challenge_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submitAnswer(answerResolver.getAnswer());
            }
        });

        // The model takes its question list from the bank's challenge and starts at the first
        // question.
        BankChallengeModel model = new BankChallengeModel(WallabyApi.getApi(), customerBank);
        presenter = new BankChallengePresenter(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // The model only advances when an answer is accepted, so each restart redisplays the
        // pending question rather than skipping it.
        presenter.getNextQuestion();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    /**
     * The resolver returns the raw field text, which may be empty or blank; the model rejects such
     * answers, and the presenter then shows the invalid-answer dialog.
     */
    public void showTextQuestion(String text) {
        View questionView = inflateQuestionView(R.layout.frag_bank_challenge_text);
        TextView question = (TextView) questionView.findViewById(R.id.bank_challenge_text_question);
        question.setText(text);

        final EditText answer = (EditText) questionView.findViewById(R.id.bank_challenge_text_answer);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the done action submits; returning false for any other action lets the
                // keyboard handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.submitAnswer(answerResolver.getAnswer());
                    handled = true;
                }
                return handled;
            }
        });

        answerResolver = new AnswerResolver() {
            @Override
            public String getAnswer() {
                return answer.getText().toString();
            }
        };
    }

    /**
     * One radio button is built per choice at runtime. The answer sent is the chosen choice's
     * value, not its display text.
     */
    public void showMultiChoiceQuestion(String text, final List<Question.Choice> choices) {
        View questionView = inflateQuestionView(R.layout.frag_bank_challenge_multi_choice);
        TextView question = (TextView) questionView.findViewById(R.id.bank_challenge_multi_choice_question);
        question.setText(text);

        final RadioGroup group = (RadioGroup) questionView.findViewById(R.id.bank_challenge_multi_choice_group);
        for (int i = 0; i < choices.size(); i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
            setRadioButtonColor(radioButton);
            radioButton.setText(choices.get(i).getText());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // ids start at 1 so that -1 (nothing checked) maps to a negative index
            radioButton.setId(i + 1);
            group.addView(radioButton);
        }

        answerResolver = new AnswerResolver() {
            @Override
            public String getAnswer() {
                // For example, with the second button checked the id is 2, selectedChoice is 1,
                // and choices.get(1).getValue() is returned. With nothing checked the id is -1,
                // giving -2 and a null answer.
                int id = group.getCheckedRadioButtonId();
                int selectedChoice = id - 1;
                if (selectedChoice >= 0) {
                    return choices.get(selectedChoice).getValue();
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * The image arrives as Base64 text. It is decoded with flags 0 (Base64.DEFAULT) into bytes and
     * then into a bitmap. The answer is typed the same way as for a text question.
     */
    public void showImageQuestion(String text, String image) {
        View questionView = inflateQuestionView(R.layout.frag_bank_challenge_image);
        TextView question = (TextView) questionView.findViewById(R.id.bank_challenge_image_question);
        question.setText(text);

        ImageView imageView = (ImageView) questionView.findViewById(R.id.bank_challenge_image_view);
        byte[] bytes = Base64.decode(image, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageBitmap(bitmap);

        // This layout reuses the text question's answer id, so the same lookup and resolver logic
        // apply.
        final EditText answer = (EditText) questionView.findViewById(R.id.bank_challenge_text_answer);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.submitAnswer(answerResolver.getAnswer());
                    handled = true;
                }
                return handled;
            }
        });

        answerResolver = new AnswerResolver() {
            @Override
            public String getAnswer() {
                return answer.getText().toString();
            }
        };
    }

    public void showInvalidAnswerDialog() {
        // Passing null as the OK listener makes the button simply dismiss the dialog, leaving the
        // current question on screen.
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setTitle(R.string.bank_challenge_error_title)
                .setMessage(R.string.bank_challenge_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void challengeCompleted() {
        // The poller is started with the application instance rather than this fragment's context,
        // and then the screen is popped.
        BankStatusPoller.start(BaseApp.getInstance());
        getNavigator().pressBack();
    }

    /**
     * Inflating with content as the parent attaches the layout and returns content itself.
     * Callers' findViewById therefore searches the whole container, which holds only the new
     * question after removeAllViews.
     */
    private View inflateQuestionView(@LayoutRes int resId) {
        content.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(content.getContext());
        return layoutInflater.inflate(resId, content);
    }

    /**
     * Enabled and disabled states map to the same app color, so the radio tint does not change
     * when a button is disabled.
     */
    private void setRadioButtonColor(AppCompatRadioButton radioButton) {
        int buttonColor = ContextCompat.getColor(getContext(), R.color.app_color);
        int[][] states = new int[][] {
            new int[]{ -android.R.attr.state_enabled},
            new int[]{ android.R.attr.state_enabled}
        };
        int[] colors = new int[] { buttonColor, buttonColor };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        radioButton.setSupportButtonTintList(colorStateList);
        radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87));
    }

    /**
     * Supplies the current answer string, or null when a multiple-choice question has nothing
     * selected.
     */
    public interface AnswerResolver {
        String getAnswer();
    }
}
