/*
 * Serializable search hit holding its message, its person and a list of highlight strings.
 */
package com.galvonex.search.result;

import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;

import java.io.Serializable;
import java.util.List;

public class SearchHit implements Serializable {

    public List<String> highlight;
    public Message2 message;
    public Person person;
}
