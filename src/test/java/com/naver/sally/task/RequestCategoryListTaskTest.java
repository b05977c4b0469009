/*
 * Starts Backend, asks RequestCategoryListTask for the TOTAL list, and checks that the result is a
 * CategoryModelList whose model with dir_num 1004 is the convenience store. That model is then put
 * into an Intent, written to a Parcel and read back, as happens when one screen hands it to
 * another, and its fields must survive the trip. setUp builds a LineMapApplication by hand and
 * wires it in as the app instance, because the test runs under a plain Application.
 */
package com.naver.sally.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Parcel;

import com.naver.sally.LineMapApplication;
import com.naver.sally.LineMapConstant;
import com.naver.sally.model.CategoryModelList;
import com.naver.sally.model.CategoryModelList.CategoryModel;
import com.naver.sally.util.LineMapPropertyHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

/**
 * The category page asks the backend for every category: the JSON array becomes a
 * CategoryModelList, whose models the screens hand on to each other in intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestCategoryListTaskTest {

    /**
     * The app's whole start-up (GL context, databases, positioning) runs once per process, so the
     * request helpers get an app object over the test's context, with the settings and language.
     */
    @Before
    public void app() {
        // A fresh LineMapApplication that never runs onCreate. attachBaseContext is protected on
        // ContextWrapper, so reflection gives the object the test's application as its base
        // context.
        LineMapApplication app = new LineMapApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        // The static sInstance field is pointed at this object, so code that reaches the app
        // statically finds it.
        ReflectionHelpers.setStaticField(LineMapApplication.class, "sInstance", app);
        LineMapPropertyHelper.getInstance(app);
        // The language is fixed so that the category titles come back in English, as the
        // assertions expect.
        LineMapApplication.systemLanguage = "en-US";
    }

    @Test
    public void totalListIsParsedFromTheJsonArrayAndPassedOnInIntents() throws Exception {
        Backend.start(new File("."));

        Object result = RequestCategoryListTask.execute(LineMapConstant.CategorySearchType.TOTAL);

        // The string form of the result is the failure message, so an unexpected result shows what
        // it was.
        assertTrue(String.valueOf(result), result instanceof CategoryModelList);
        CategoryModelList list = (CategoryModelList) result;
        CategoryModel store = null;
        // The last model with dir_num 1004 is kept. If none has it, store stays null and the next
        // line fails.
        for (CategoryModel model : list) {
            if ("1004".equals(model.dir_num)) {
                store = model;
            }
        }
        assertEquals("S031", store.category_code);
        assertEquals("Convenience store", store.getCategoryTitle());
        assertEquals("Convenience store", store.getCategoryDisplayTitle());
        assertFalse(store.local);

        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("categoryModel", store).writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading; without that, createFromParcel would
        // begin after the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras bundle needs a class loader that knows CategoryModel in order to unparcel it.
        received.setExtrasClassLoader(CategoryModel.class.getClassLoader());
        CategoryModel passed = received.getParcelableExtra("categoryModel");
        assertEquals("1004", passed.dir_num);
        assertEquals("S031", passed.category_code);
        assertEquals("Convenience store", passed.getCategoryDisplayTitle());
    }
}
