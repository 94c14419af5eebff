/*
 * A Question comes from server JSON through Mapper.fromJson and moves between screens as a Parcel.
 * The user's answer is stored with setValue, and Mapper.toJson turns the question back into JSON,
 * choices and answer included. Choice is not Parcelable, so the parcel carries the choices by
 * hand: a count, then a text and a value for each one.
 */
package by.solledex.core.wallet.banks.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import by.solledex.core.datastore.JsonMappable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of a bank challenge: its type ("text", "choice" or "image"), the question text, a
 * Base64 image or the choices, and the user's answer, which goes back to the server in "value".
 */
public class Question implements Parcelable {

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    private String type;
    private String text;
    private String image;
    /**
     * Never null: both fromJson and the Parcel constructor only append to this list.
     */
    private List<Choice> choices = new ArrayList<>();
    /**
     * Null until setValue is called or the JSON holds a non-null "value".
     */
    private String value;

    private Question() {
    }

    /**
     * Read order has to match writeToParcel: type, text, image, the choices, then value.
     */
    protected Question(Parcel in) {
        type = in.readString();
        text = in.readString();
        image = in.readString();
        // This count is the one writeToParcel writes with choices.size() just before the pairs.
        int choiceCount = in.readInt();
        for (int i = 0; i < choiceCount; i++) {
            // Java evaluates arguments left to right, so the first readString is the text and the
            // second the value, the same order writeToParcel writes them in.
            choices.add(new Choice(in.readString(), in.readString()));
        }
        value = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * Stored exactly as given; Mapper.toJson sends it under "value".
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(text);
        parcel.writeString(image);
        parcel.writeInt(choices.size());
        for (Choice choice : choices) {
            parcel.writeString(choice.text);
            parcel.writeString(choice.value);
        }
        parcel.writeString(value);
    }

    /**
     * One answer of a "choice" question: the label shown and the value sent when it is picked.
     */
    public static class Choice {
        /**
         * Both fields are read directly by Question's parcel and JSON code, so renaming or adding
         * one means changing those methods too.
         */
        private final String text;
        private final String value;

        Choice(String text, String value) {
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Mapper implements JsonMappable<Question> {
        @Override
        public Question fromJson(JSONObject jo) throws JSONException {
            Question question = new Question();
            // optString gives "" for a missing key, so type, text and image are never null after
            // fromJson.
            question.type = jo.optString("type");
            question.text = jo.optString("text");
            question.image = jo.optString("image");
            JSONArray choiceArray = jo.optJSONArray("choices");
            if (choiceArray != null) {
                for (int i = 0; i < choiceArray.length(); i++) {
                    // A non-object entry makes getJSONObject throw, and the whole question fails.
                    // A choice missing "text" or "value" gets "".
                    JSONObject choice = choiceArray.getJSONObject(i);
                    question.choices.add(new Choice(choice.optString("text"), choice.optString("value")));
                }
            }
            // Set when the challenge is answered; null until then.
            question.value = jo.isNull("value") ? null : jo.optString("value");
            return question;
        }

        @Override
        public JSONObject toJson(Question question) throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("type", question.type);
            jo.put("text", question.text);
            jo.put("image", question.image);
            JSONArray choiceArray = new JSONArray();
            for (Choice choice : question.choices) {
                JSONObject cj = new JSONObject();
                cj.put("text", choice.text);
                cj.put("value", choice.value);
                choiceArray.put(cj);
            }
            // Always present: an empty array when the question has no choices.
            jo.put("choices", choiceArray);
            // With the platform's org.json, putting null removes the key, so an unanswered
            // question goes out with no "value" at all rather than a JSON null.
            jo.put("value", question.value);
            return jo;
        }
    }
}
