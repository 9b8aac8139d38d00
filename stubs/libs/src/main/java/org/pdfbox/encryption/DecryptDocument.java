/*
 * Stand-in for org.pdfbox.encryption.DecryptDocument, which the served pdfbox (0.7.3, and 0.7.1)
 * no longer has. It hands on to the served PDDocument's own decryption.
 */
package org.pdfbox.encryption;

import java.io.IOException;

import org.pdfbox.exceptions.CryptographyException;
import org.pdfbox.exceptions.InvalidPasswordException;
import org.pdfbox.pdmodel.PDDocument;

public class DecryptDocument
{
    private PDDocument _document;

    public DecryptDocument(PDDocument document)
    {
        _document = document;
    }

    /** Decrypts the document with the password (the user's or the owner's). */
    public void decryptDocument(String password)
        throws CryptographyException, IOException, InvalidPasswordException
    {
        _document.decrypt(password);
    }
}
