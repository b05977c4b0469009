/*
 * Groups sort keys in the order they appear in the list.
 */
package com.naver.maroon.feature.sort;

import java.io.Serializable;
import java.util.List;

public class Sort implements Serializable
{
    private static final long serialVersionUID = -892353094642575689L;

    private List<OrderBy> fOrders;

    public Sort(List<OrderBy> orders)
    {
        // The list is kept as given, not copied.
        fOrders = orders;
    }

    public List<OrderBy> getOrders()
    {
        return fOrders;
    }
}
