/*
 * Exposes one constant, Raw.beep, which a static initializer sets to a fixed int.
 */
package com.galvonex.qrcode;

public final class QrcodeResources
{
    public QrcodeResources()
    {
    }

    public static final class Raw
    {

        public static final int beep;

        static
        {
            beep = 2131165185;
        }
    }

}
