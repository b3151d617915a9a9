/*
 * Picks a PersonLoader implementation from an integer type code at construction; getLoader returns
 * it.
 */
package com.galvonex.contact.commperson.loader;

public class PersonLoaderFactory {
    private PersonLoader loader = null;

    @SuppressWarnings("unused")
    private PersonLoaderFactory() {
    }

    /**
     * 工厂创建
     */
    public PersonLoaderFactory(int loaderType, Object... parms) {
        // Type 1 gives the cooperative-space loader and 2 the local one; any other code leaves
        // loader null.
        switch (loaderType) {
            case 1:
                loader = new CooperativeSpaceLoader();
                break;
            case 2:
                loader = new LocalPersonLoader();
                break;
            default:
                break;
        }
    }

    public PersonLoader getLoader() {
        return loader;
    }
}
