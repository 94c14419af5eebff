/*
 * Models a bank challenge: challenge, session and node identifiers plus an ordered list of
 * questions. It crosses component boundaries as a Parcelable, and is read back in the order it is
 * written: id, sessionId, nodeId, then the question list. The nested Mapper converts it to and
 * from the server's JSON, using Question.Mapper for each question. Instances come either from
 * fromJson, the only caller of the private constructor, or from a Parcel.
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

public class Challenge implements Parcelable {

    private static final Question.Mapper QUESTION_MAPPER = new Question.Mapper();

    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };

    private String id;
    private String sessionId;
    private String nodeId;
    private List<Question> questions;

    private Challenge() {
        questions = new ArrayList<>();
    }

    /**
     * The read order must match writeToParcel. Question's class loader is needed so readList can
     * rebuild the parcelled questions.
     */
    protected Challenge(Parcel in) {
        id = in.readString();
        sessionId = in.readString();
        nodeId = in.readString();
        questions = new ArrayList<>();
        in.readList(questions, Question.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list, so changes made to these Question objects appear when the challenge
     * is serialized.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(sessionId);
        parcel.writeString(nodeId);
        parcel.writeList(questions);
    }

    public static class Mapper implements JsonMappable<Challenge> {
        @Override
        public Challenge fromJson(JSONObject jo) throws JSONException {
            Challenge challenge = new Challenge();
            challenge.id = jo.optString("id");
            challenge.sessionId = jo.optString("session_id");
            challenge.nodeId = jo.optString("node_id");

            List<Question> questions = new ArrayList<>();
            if (!jo.isNull("questions")) {
                JSONArray questionArray = jo.optJSONArray("questions");
                for (int i = 0; i < questionArray.length(); i++) {
                    questions.add(QUESTION_MAPPER.fromJson(questionArray.optJSONObject(i)));
                }
            }
            challenge.questions = questions;
            return challenge;
        }

        @Override
        public JSONObject toJson(Challenge challenge) throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("id", challenge.id);
            jo.put("session_id", challenge.sessionId);
            jo.put("node_id", challenge.nodeId);

            JSONArray ja = new JSONArray();
            for (Question question : challenge.questions) {
                ja.put(QUESTION_MAPPER.toJson(question));
            }
            jo.put("questions", ja);

            return jo;
        }
    }
}
