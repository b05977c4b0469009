package com.selvomex.gistech.android.cake.navigation.guide.model;

parcelable ResultGuide;
