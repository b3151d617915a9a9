/*
 * Turns a MECARD text into a VCardEntry. parse checks the "MECARD:" header and then pulls each
 * field out by its prefix through matchPrefixedField. That method takes the text after each
 * occurrence of the prefix up to the next unescaped ';' and removes backslash escapes. A missing
 * N: field makes the whole parse return null. Every phone, email, address, URL and organization is
 * stored with the work type.
 */
package com.pelrofen.mecard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.pelrofen.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * 业务卡解析方法
 *
 */
public class MeCard {

    /**
     * Matches zero or more digits, so length alone decides the minimum; with length 8, "19900101"
     * passes and "1990-01-01" fails.
     */
    private static final Pattern DIGITS = Pattern.compile("\\d*");

    protected static boolean isStringOfDigits(CharSequence value,
            int length) {
        return value != null && length == value.length() && DIGITS.matcher(value).matches();
    }
    
    static String[] matchDoCoMoPrefixedField(String prefix, String rawText, boolean trim) {    
        return matchPrefixedField(prefix, rawText, ';', trim);
      }
    
    /**
     * Returns every non-empty value found after each occurrence of prefix, or null when none is
     * found. The prefix is searched anywhere in rawText, not only where a field starts.
     */
    static String[] matchPrefixedField(String prefix,
            String rawText,
            char endChar,
            boolean trim) {
        int p = 0;
        int max = rawText.length();

        List<String> matches = null;
        int start;
        int end;
        while (p < max) {
            // Find the next occurrence of the prefix
            start = rawText.indexOf(prefix, p);
            if (start < 0) {
                // No more match, we're done
                break;
            }
            // p moves past the prefix, and start records where the value begins.
            p = start + prefix.length(); // Skip past this prefix we found to start
            start = p; // Found the start of a match here

            boolean done = false;
            while (!done) {
                // When no terminator follows, the value is not added and the outer loop ends
                // because p reaches max.
                end = rawText.indexOf(endChar, p);
                if (end < 0) {
                    // No terminating end character? uh, done. Set end to end of string
                    p = rawText.length();
                    done = true;
                } else if (rawText.charAt(end-1) == '\\') {
                    // Escaped end character, keep searching
                    p = end + 1;
                } else {
                    // Found the end of a match here
                    if (matches == null) {
                        matches = new ArrayList<String>(3); // lazy init
                    }
                    // For "TEL:12\;3;" the escaped ';' is skipped, so the substring is "12\;3",
                    // which unescapes to "12;3".
                    String element = unescapeBackslash(rawText.substring(start, end));
                    if (trim) {
                        element = element.trim();
                    }
                    // Empty values such as "TEL:;" are dropped, although the list is still
                    // created.
                    if (!element.isEmpty()) {
                        matches.add(element);
                    }
                    p = end + 1;
                    done = true;
                }
            }
        }
        // Returns null rather than an empty array, so callers only need a null check.
        if (matches == null || matches.isEmpty()) {
            return null;
        }
        return matches.toArray(new String[matches.size()]);
    }

    static String matchSingleDoCoMoPrefixedField(String prefix,
             String rawText,
             boolean trim) {    
       return matchSinglePrefixedField(prefix, rawText, ';', trim);
     }

    static String matchSinglePrefixedField(String prefix,
                                                  String rawText,
                                                  char endChar,
                                                  boolean trim) {
       String[] matches = matchPrefixedField(prefix, rawText, endChar, trim);
       // Only the first match is kept; any later occurrences of the prefix are ignored.
       return matches == null ? null : matches[0];
    }
    
    protected static String[] maybeWrap(String value) {
        return value == null ? null : new String[] {value};
    }
    
    public static VCardEntry parse(String details) {
       if (details == null) {
          return null;
       }
       if (!details.startsWith("MECARD:")) {
          return null;
       }
      // A name is required; without any N: value the text is not treated as a card.
      String[] names = matchDoCoMoPrefixedField("N:", details, true);
      if (names == null) {
         return null;
      }
      // Only the first N: value is used.
      String name = parseName(names[0]);
      // The SOUND: value is read but its result is discarded.
      matchSingleDoCoMoPrefixedField("SOUND:", details, true);
      String[] phones = matchDoCoMoPrefixedField("TEL:", details, true);
      String[] emails = matchDoCoMoPrefixedField("EMAIL:", details, true);
      // Trim is off here, so leading and trailing spaces stay in the note.
      String note = matchSingleDoCoMoPrefixedField("NOTE:", details, false);
      String[] addresses = matchDoCoMoPrefixedField("ADR:", details, true);
      String birthday = matchSingleDoCoMoPrefixedField("BDAY:", details, true);
      // A BDAY value is kept only when it is exactly 8 digits; otherwise no birthday event is
      // added.
      if (birthday != null && !isStringOfDigits(birthday, 8)){
         // Not a valid birthday unless it is exactly 8 digits
         birthday = null;
       }
      String[] urls = matchDoCoMoPrefixedField("URL:", details, true);
      String organization = matchSingleDoCoMoPrefixedField("ORG:", details, true);
      VCardEntry vCardEntry = new VCardEntry();
      vCardEntry.addNames(name, null, null, null, null);
      if (phones != null) {
          for (String phone : phones) {
              vCardEntry.addPhone(Phone.TYPE_WORK, phone, null, false);
          }
      }
      
      if (emails != null) {
          for (String email : emails) {
              vCardEntry.addEmail(Email.TYPE_WORK, email, null, false);
          }
      }
      if (note != null) {
          vCardEntry.addNote(note);
      }
      if (addresses != null) {
        for (String address : addresses) {
            vCardEntry.addPostal(StructuredPostal.TYPE_WORK, address, null, null, null, null, null, null, false);
        }
      }

      if (birthday != null) {
          vCardEntry.addEvent(Event.TYPE_BIRTHDAY, birthday, null, false);
      }
      if (urls != null) {
          for (String url : urls) {
              vCardEntry.addWebSite(Website.TYPE_WORK, null, url);
          }
      }
      
      if (organization != null){
          ArrayList<String> titles = new ArrayList<String>();
          titles.add(organization);
          // The single ORG value is passed as the only element of the list argument.
          vCardEntry.addOriganization(Organization.TYPE_WORK, null, titles, null, false);
      }

      return vCardEntry;
   }
    
    private static String parseName(String name) {
        // Only the first comma splits the name, so "Smith,John" becomes "John Smith" and "A,B,C"
        // becomes "B,C A".
        int commaIndex = name.indexOf(',');
        if (commaIndex >= 0) {
          // "last,first" becomes "first last"
          String lastName = name.substring(0, commaIndex);
          String firstName = name.substring(commaIndex + 1);
          name = firstName + ' ' + lastName;
        }

        return name;
      }
    
    /**
     * Each backslash is removed and the character after it is kept literally. For example, "a\;b"
     * gives "a;b", and a doubled backslash gives one backslash.
     */
    protected static String unescapeBackslash(String escaped) {
        int backslash = escaped.indexOf('\\');
        if (backslash < 0) {
          return escaped;
        }
        int max = escaped.length();
        // The capacity is one less than the input length because at least one backslash is
        // removed.
        StringBuilder unescaped = new StringBuilder(max - 1);
        // Characters before the first backslash are copied unchanged, and the loop starts at that
        // backslash.
        unescaped.append(escaped.toCharArray(), 0, backslash);
        boolean nextIsEscaped = false;
        for (int i = backslash; i < max; i++) {
          char c = escaped.charAt(i);
          // A backslash that follows an escaping backslash is appended and resets the flag. A lone
          // trailing backslash is dropped.
          if (nextIsEscaped || c != '\\') {
            unescaped.append(c);
            nextIsEscaped = false;
          } else {
            nextIsEscaped = true;
          }
        }
        return unescaped.toString();

    }

}
