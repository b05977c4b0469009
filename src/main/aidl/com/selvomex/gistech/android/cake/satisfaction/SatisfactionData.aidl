package com.selvomex.gistech.android.cake.satisfaction;

parcelable SatisfactionData;
