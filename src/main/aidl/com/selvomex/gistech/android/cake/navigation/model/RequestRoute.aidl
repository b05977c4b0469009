package com.selvomex.gistech.android.cake.navigation.model;

parcelable RequestRoute;
