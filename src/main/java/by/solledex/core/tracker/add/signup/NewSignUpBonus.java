/*
 * Holds the four values of a new sign-up bonus; the model sends them as amount, spend,
 * durationDays and startTime.
 */
package by.solledex.core.tracker.add.signup;

public class NewSignUpBonus {
    private int amount;
    private int spend;
    /**
     * Sent as durationDays, so this is a number of days.
     */
    private int duration;
    private long startTime;

    public NewSignUpBonus(int amount, int spend, int duration, long startTime) {
        this.amount = amount;
        this.spend = spend;
        this.duration = duration;
        this.startTime = startTime;
    }

    public int getAmount() {
        return amount;
    }

    public int getSpend() {
        return spend;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }
}
