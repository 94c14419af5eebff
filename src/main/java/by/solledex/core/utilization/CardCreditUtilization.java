/*
 * A value object for one row of the utilization list: a card's name, bank name and image URL,
 * paired with the credit utilization computed for that card.
 */
package by.solledex.core.utilization;

public class CardCreditUtilization {

    private String cardName;
    private String bankName;
    private String cardImage;
    private CreditUtilization creditUtilization;

    public CardCreditUtilization(String cardName, String bankName, String cardImage,
                                 CreditUtilization creditUtilization) {

        this.cardName = cardName;
        this.bankName = bankName;
        // cardImage holds the URL that the adapter passes to Picasso, not image data.
        this.cardImage = cardImage;
        this.creditUtilization = creditUtilization;
    }

    public String getCardName() {
        return cardName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardImage() {
        return cardImage;
    }

    public CreditUtilization getCreditUtilization() {
        return creditUtilization;
    }
}
