package com.pelrofen.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A card written by VCardBuilder reads back into the same name and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardRoundTripTest {

    @Test
    public void builtCardParsesBackToItsNameAndEmail() {
        HashMap<Integer, String> name = new HashMap<Integer, String>();
        name.put(Contacts.StructuredName.FAMILY_NAME, "Zhang");
        name.put(Contacts.StructuredName.GIVEN_NAME, "San");
        String vcf = new VCardBuilder().appendNameProperties(name)
                .appendEmail(2, null, "zs@example.com", false).toString();
        assertTrue(vcf, vcf.contains("BEGIN:VCARD"));

        VCardEntry entry = VCardParser.parse(vcf);

        assertEquals("Zhang", entry.getNameData().familyName);
        assertEquals("San", entry.getNameData().givenName);
        assertEquals("zs@example.com", entry.getEmailList().get(0).data);
    }
}
