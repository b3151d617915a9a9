/*
 * Common contract for sources that produce a list of persons from varargs.
 */
package com.galvonex.contact.commperson.loader;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface PersonLoader {
    public List<Person> load(Object... obj);
}
