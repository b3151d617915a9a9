/*
 * Groups and orders Person lists by a single index letter and offers id-based lookup helpers.
 * buildSortedContacts gives each non-blocked person a sortLetter: A–Z from the first pinyin
 * letter, '#' otherwise, or one fixed localized label under rule "B". For every rule except "B" it
 * then sorts by lower-cased pinyin, with '#' entries pushed after lettered ones. The joinSort
 * methods collapse a sorted list into the string of its distinct single-character index keys, in
 * first-seen order. Sorting writes sortLetter and sometimes pinyin back onto the caller's Person
 * objects, so the input items are changed.
 */
package com.melvenix.android.util;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.personselected.callback.PersonSelectController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactSortUtils {
    /**
     * Linear scan that matches on non-empty id strings only. A null person, a null or empty list,
     * or a person with an empty id yields false, and list entries with empty ids are skipped.
     */
    public static boolean containsById(Person person, List<Person> list) {
        boolean contains = false;
        if (!(person == null || list == null)) {
            if (!list.isEmpty()) {
                String id = person.id;
                if (!StringUtils2.isEmpty(id)) {
                    for (int i = 0; i < list.size(); i++) {
                        String itemId = list.get(i).id;
                        if (!StringUtils2.isEmpty(itemId) && itemId.equals(id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Same matching as containsById but returns the first matching position, or -1 for null or
     * empty inputs, an empty id, or no match.
     */
    public static int indexOfById(Person person, List<Person> list) {
        int i = -1;
        if (!(person == null || list == null)) {
            if (!list.isEmpty()) {
                String id = person.id;
                if (!StringUtils2.isEmpty(id)) {
                    for (int index = 0; index < list.size(); index++) {
                        String itemId = list.get(index).id;
                        if (!StringUtils2.isEmpty(itemId) && itemId.equals(id)) {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Rule "A" means letter grouping plus sorting, since only "B" turns the sort off.
     */
    public static List<Person> sortContacts(List<Person> list) {
        return sortContactsBy(list, "A");
    }

    /**
     * Example: sortLetters A, A, B, '#', '' give "AB#". Duplicates drop by first occurrence, empty
     * ones are skipped, and only keys of exactly one non-blank character are appended.
     */
    public static String joinSortLetters(List<Person> result) {
        if (result == null || result.size() <= 0) {
            return "";
        }
        ArrayList arrayList = new ArrayList();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            if (!StringUtils2.isEmpty(result.get(i).sortLetter) && !arrayList.contains(result.get(i).sortLetter)) {
                arrayList.add(result.get(i).sortLetter);
            }
        }
        if (!arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (!(StringUtils2.isBlank((String) arrayList.get(i)) || ((String) arrayList.get(i)).length() != 1)) {
                    stringBuilder.append((String) arrayList.get(i));
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same deduplication and one-character filter as joinSortLetters, applied to each
     * PhoneContact's sort key.
     */
    public static String joinSortKeys(List<PhoneContact> result) {
        if (result == null || result.size() <= 0) {
            return "";
        }
        ArrayList arrayList = new ArrayList();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            if (!StringUtils2.isEmpty(result.get(i).getSort_key()) && !arrayList.contains(result.get(i).getSort_key())) {
                arrayList.add(result.get(i).getSort_key());
            }
        }
        if (!arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (!(StringUtils2.isBlank((String) arrayList.get(i)) || ((String) arrayList.get(i)).length() != 1)) {
                    stringBuilder.append((String) arrayList.get(i));
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null or empty input, otherwise a new list that leaves out null entries
     * and those PersonSelectController.isBlocked reports. sortRule is compared with equals, so it
     * must not be null.
     */
    public static List<Person> buildSortedContacts(List<Person> contacts, String sortRule, boolean needFilterPersonalPublic) {
        List<Person> sortedList = null;
        if (contacts != null && contacts.size() > 0) {
            sortedList = new ArrayList();
            for (int index = 0; index < contacts.size(); index++) {
                Person contact = contacts.get(index);
                if (contact != null) {
                    if (!PersonSelectController.isBlocked(contact)) {
                        // Under rule "B" every contact gets the same label and the list keeps
                        // input order.
                        if (sortRule.equals("B")) {
                            contact.sortLetter = SystemUtils.getString2(R.string.contact_general_contact);
                        } else if (!StringUtils2.isEmpty(contact.pinyin)) {
                            // Only the first character decides: pinyin "zhang" gives "Z", while a
                            // digit or any non A–Z first character gives "#".
                            String sortKey = contact.pinyin.substring(0, 1).toUpperCase();
                            if (sortKey.matches("[A-Z]")) {
                                contact.sortLetter = sortKey;
                            } else {
                                contact.sortLetter = "#";
                            }
                        } else if (StringUtils2.isEmpty(contact.name)) {
                            contact.sortLetter = "#";
                        } else {
                            // The result of PinyinUtils.getPinyin is stored on the contact, so
                            // later comparisons reuse it.
                            contact.pinyin = PinyinUtils.getPinyin(contact.name);
                            String sortKey2 = contact.pinyin.substring(0, 1).toUpperCase();
                            if (sortKey2.matches("[A-Z]")) {
                                contact.sortLetter = sortKey2;
                            } else {
                                contact.sortLetter = "#";
                            }
                        }
                        sortedList.add(contact);
                    }
                }
            }
            if (!sortRule.equals("B")) {
                if (sortedList != null && sortedList.size() >= 0) {
                    Collections.sort(sortedList, new Comparator<Person>() {
                        @Override
                        public int compare(Person lhs, Person rhs) {
                            int result = -1;
                            // Two "#" contacts compare equal; any other pair where rhs is "#" or
                            // either letter is empty returns -1, so the ordering is not symmetric
                            // for such pairs.
                            if (!StringUtils2.isEmpty(rhs.sortLetter) && !StringUtils2.isEmpty(lhs.sortLetter)
                                    && !rhs.sortLetter.equals("#")) {
                                // An lhs of '#' against a lettered rhs returns 1, which puts '#'
                                // contacts after the A–Z groups.
                                if (lhs.sortLetter.equals("#")) {
                                    result = 1;
                                } else if (rhs != null && lhs != null) {
                                    // Fills in missing pinyin lazily and writes it back onto the
                                    // Person.
                                    if (StringUtils2.isEmpty(lhs.pinyin)) {
                                        lhs.pinyin = PinyinUtils.getPinyin(lhs.name);
                                    }
                                    if (StringUtils2.isEmpty(rhs.pinyin)) {
                                        rhs.pinyin.equals(rhs.name);
                                    }
                                    // Case-insensitive order of the full pinyin string, so
                                    // contacts sharing a letter are ordered among themselves.
                                    result = lhs.pinyin.toLowerCase().compareTo(rhs.pinyin.toLowerCase());
                                }
                            } else if ("#".equals(rhs.sortLetter) && "#".equals(lhs.sortLetter)) {
                                result = 0;
                            }
                            return result;
                        }
                    });
                }
            }
        }
        return sortedList;
    }

    /**
     * Delegates with needFilterPersonalPublic set to false.
     */
    public static List<Person> sortContactsBy(List<Person> contacts, String sortRule) {
        return buildSortedContacts(contacts, sortRule, false);
    }
}
