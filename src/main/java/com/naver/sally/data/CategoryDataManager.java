/*
 * Holds category lists in one process-wide instance created on the first getInstance call. It
 * keeps a main list, a main search list, a quick search list and a map of lists keyed by clxId.
 * The three single lists start empty and are replaced wholesale by their setters. The map is
 * filled only through addCategoryModelList. getInstance has no synchronization around the lazy
 * creation.
 */
package com.naver.sally.data;

import com.naver.sally.model.CategoryModelList;

import java.util.HashMap;
import java.util.Map;

public class CategoryDataManager
{
    private CategoryModelList fMainCategoryModelList;
    private CategoryModelList fMainSearchCategoryModelList;
    private Map<String, CategoryModelList> fCategoryModelMap;

    private CategoryModelList fQuickSearchCategoryModelList;
    private static CategoryDataManager sInstance;

    private CategoryDataManager()
    {
        fMainCategoryModelList = new CategoryModelList();
        fMainSearchCategoryModelList = new CategoryModelList();
        fCategoryModelMap = new HashMap<String, CategoryModelList>();
        fQuickSearchCategoryModelList = new CategoryModelList();
    }

    public static CategoryDataManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CategoryDataManager();
        }

        return sInstance;
    }

    public void setMainCategoryModelList(CategoryModelList categoryModelList)
    {
        // Setters store the reference given, null included, so the matching getter can return null
        // afterwards.
        fMainCategoryModelList = categoryModelList;
    }

    public CategoryModelList getMainCategoryModelList()
    {
        return fMainCategoryModelList;
    }

    public void setMainSearchCategoryModelList(CategoryModelList categoryModelList)
    {
        fMainSearchCategoryModelList = categoryModelList;
    }

    public CategoryModelList getMainSearchCategoryModelList()
    {
        return fMainSearchCategoryModelList;
    }

    public void addCategoryModelList(String clxId, CategoryModelList categoryModelList)
    {
        // Null ids, null lists and empty lists are ignored, so an entry is never cleared through
        // here; a duplicate id replaces the earlier list.
        if (clxId != null && categoryModelList != null && categoryModelList.size() > 0)
        {
            fCategoryModelMap.put(clxId, categoryModelList);
        }
    }

    public CategoryModelList getCategoryModelList(String clxId)
    {
        // Returns null for an id never added or only ever offered with an empty list.
        return fCategoryModelMap.get(clxId);
    }

    public CategoryModelList getQuickSearchCategoryModelList(){
        return fQuickSearchCategoryModelList;
    }

    public void setQuickSearchCategoryModelList(CategoryModelList quickSearchCategoryModelList){
        fQuickSearchCategoryModelList = quickSearchCategoryModelList;
    }
}
