/*
 * A value object holding a balance, a credit limit and a utilization percentage. The caller
 * computes the percentage, and the constructor stores it as given.
 */
package by.solledex.core.utilization;

public class CreditUtilization {

    private double balance;
    private double credit;
    private int utilization;

    public CreditUtilization(double balance, double credit, int utilization) {
        this.balance = balance;
        this.credit = credit;
        this.utilization = utilization;
    }

    public double getBalance() {
        return balance;
    }

    public double getCredit() {
        return credit;
    }

    public int getUtilization() {
        return utilization;
    }
}
