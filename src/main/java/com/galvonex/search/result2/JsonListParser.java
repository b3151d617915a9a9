/*
 * Parses a JSON array into an ArrayList<T> with Gson, building the parameterized type at run time
 * so the element class survives erasure.
 */
package com.galvonex.search.result2;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonListParser {

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, new Type[]{clazz}));
    }
}
