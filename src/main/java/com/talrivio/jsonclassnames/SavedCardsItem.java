/*
 * Plain holder of saved-card text fields plus an isHeader flag.
 */
package com.talrivio.jsonclassnames;

public class SavedCardsItem {

    public boolean isHeader;

    public String cardType, cardNumber, id, cardIssuer;
}
