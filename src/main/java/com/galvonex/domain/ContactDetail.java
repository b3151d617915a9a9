/*
 * Groups a contact's details into lists of name/value pairs: addresses, emails, names and phones.
 * Company entries are kept apart as triples of company, department and job title, each itself a
 * name/value pair. Every list is null until its setter runs, and each getter returns the stored
 * list itself, so a change made through a getter changes this object.
 */
package com.galvonex.domain;

import java.util.List;

public class ContactDetail {
    private List<ContactItem>  addresses;
    private List<CompanyInfo>  companys;
    private List<ContactItem>  emails;
    private List<ContactItem>  names;
    private List<ContactItem>  phones;
    /**
     * Bundles the three pairs that describe one workplace. Any of the three may be null when it
     * has not been set.
     */
    public static class CompanyInfo {
        private ContactItem company;
        private ContactItem department;
        private ContactItem jobtitle;

        public ContactItem getCompany() {
            return this.company;
        }

        public ContactItem getDepartment() {
            return this.department;
        }

        public ContactItem getJobtitle() {
            return this.jobtitle;
        }

        public void setCompany(ContactItem company) {
            this.company = company;
        }

        public void setDepartment(ContactItem department) {
            this.department = department;
        }

        public void setJobtitle(ContactItem jobtitle) {
            this.jobtitle = jobtitle;
        }
    }

    /**
     * One labelled value, for example name "mobile" and value "555-0100". The constructor sets
     * both, and it assigns value before name, which has no effect on the result.
     */
    public static class ContactItem {
        private String name;
        private String value;

        public ContactItem(String name, String value) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Returns the list itself and not a copy, or null if setAddresses was never called.
     */
    public List<ContactItem> getAddresses() {
        return this.addresses;
    }

    public List<CompanyInfo> getCompanys() {
        return this.companys;
    }

    public List<ContactItem> getEmails() {
        return this.emails;
    }

    public List<ContactItem> getNames() {
        return this.names;
    }

    public List<ContactItem> getPhones() {
        return this.phones;
    }

    public void setAddresses(List<ContactItem> addresses) {
        this.addresses = addresses;
    }

    public void setCompanys(List<CompanyInfo> companys) {
        this.companys = companys;
    }

    public void setEmails(List<ContactItem> emails) {
        this.emails = emails;
    }

    public void setNames(List<ContactItem> names) {
        this.names = names;
    }

    public void setPhones(List<ContactItem> phones) {
        this.phones = phones;
    }
}
