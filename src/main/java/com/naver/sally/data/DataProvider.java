package com.naver.sally.data;

import com.naver.map.model.ComplexGroupData;
import com.naver.maroon.feature.FeatureIterator;
import com.naver.maroon.feature.FeatureStore;
import com.naver.maroon.feature.FeatureTransaction;
import com.naver.maroon.feature.SimpleFeature;
import com.naver.maroon.feature.SimpleFeatureType;
import com.naver.maroon.feature.memory.MemoryFeatureStore;
import com.naver.maroon.nml.layer.NMLFeatureLayer;
import com.naver.maroon.referencing.CRSHelper;
import com.naver.maroon.util.LruCache;
import com.naver.maroon.util.PropertyInputStream;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProvider {
    /**
     * Only one feature store is cached, so switching chunk or z-order reloads from file.
     */
    private LruCache<URI, MemoryFeatureStore> fMemoryFeatureStores = new LruCache<URI, MemoryFeatureStore>(1);

    public FeatureIterator getFeatures(String chunkId, int zOrder, NMLFeatureLayer featureLayer,
            Envelope queryBoundingBox)
            throws Exception {
        return getFeatureStore(chunkId, zOrder).createTransaction(true).getFeatures(
                featureLayer.getFeatureTypeName(), queryBoundingBox, featureLayer.getFilter(), null);
    }

    public FeatureStore getFeatureStore(String chunkId, int zOrder) throws Exception {
        // Synchronized so concurrent callers do not load the same file twice; it may block on
        // ChunkDataManager.getInstance.
        synchronized (this) {
            ChunkDataManager cm = ChunkDataManager.getInstance();
            // For example, zOrder 3 reads map/3.z under the chunk dir.
            File zFile = new File(cm.getMapDir(chunkId), zOrder + ".z");

            // z 파일의 URI를 캐시 키로 사용
            URI zURI = zFile.toURI();
            MemoryFeatureStore mfs = fMemoryFeatureStores.get(zURI);
            if (mfs == null) {
                mfs = loadMemoryFeatureStore(cm.loadComplexGroupData(chunkId), zFile, zOrder);
                fMemoryFeatureStores.put(zURI, mfs);
            }
            return mfs;
        }
    }

    /**
     * File layout is an int zOrder, then an int type count, then per type a UTF name, a bounding
     * box, an int feature count and the features. Each feature is a geometry followed by (byte
     * attribute key, int string index) pairs ending with byte -1.
     */
    private MemoryFeatureStore loadMemoryFeatureStore(ComplexGroupData groupData, File zFile, int zOrder) throws Exception {
        MemoryFeatureStore mfs = new MemoryFeatureStore();
        PropertyInputStream pis = new PropertyInputStream(new FileInputStream(zFile));

        // zOrder 확인
        if (zOrder != pis.readInt()) {
            pis.close();
            // A mismatch means the file does not hold the requested z-order; the stream is closed
            // before throwing.
            throw new RuntimeException();
        }

        int numFeatureTypes = pis.readInt();

        // polygon마다 같은 localNum을 가진 POI(point)를 연결한다.
        // 해당 point가 하나면 바로 연결하고,
        // 여러 개면 polygon과 겹치는 point를 골라 연결한다.

        // polygon에게 해당 POI가 localNum으로 연결된게 있는지 보기 위해
        // Map<localNum, List<SimpleFeature>>로 거름
        Map<String, List<SimpleFeature>> localNumPointFeatures = new HashMap<String, List<SimpleFeature>>();
        List<SimpleFeature> localNumPolygons = new ArrayList<SimpleFeature>();

        for (int i = 0; i < numFeatureTypes; ++i) {
            String featureTypeName = pis.readUTF(); // feature type 이름
            Envelope env = pis.readBoundingBox();// 이 Chunk의 영역

            double[] ref = groupData.getReference();

            int numFeatures = pis.readInt(); //feature 수

            SimpleFeatureType sft = new SimpleFeatureType();
            sft.setCRS(CRSHelper.MERCATOR);
            sft.setBoundingBox(env);
            sft.setFeatureTypeName(featureTypeName);
            mfs.createFeatureType(sft);

            FeatureTransaction ft = mfs.createTransaction(false);

            // feature type 이름에 POI가 들어있으면 point, 아니면 polygon으로 구분한다.
            boolean isPOI;
            // A case-sensitive substring match, so any type whose name contains "POI" supplies
            // points.
            if (featureTypeName.indexOf("POI") >= 0) {
                isPOI = true;
            } else {
                isPOI = false;
            }

            for (int j = 0; j < numFeatures; ++j) {
                SimpleFeature sf = new SimpleFeature();
                // Ids restart at 0 for each feature type.
                sf.setId(j);

                //first geometry
                sf.setDefaultGeometry(pis.readGeometry(ref));
                //other attributes
                for (;;) {
                    byte attrKey = pis.readByte(); // attribute 번호
                    if (attrKey == -1) { // -1은 terminator
                        break;
                    }

                    int attridx = pis.readInt();

                    // attrKey로 attribute 이름을, attridx로 문자열 값을 가져옴
                    sf.setString(groupData.getAttributeName(attrKey), groupData.getString(attridx));
                }

                // Features without local_num take no part in linking.
                String localNum = sf.getString("local_num", null);

                if (localNum != null) {
                    if (isPOI) { // 앞서 조건을 두어 놓았던 부분으로 isPoi면 point고 localNumPointFeatures에 넣어준다.
                        List<SimpleFeature> list = localNumPointFeatures.get(localNum);
                        if (list == null) {
                            list = new ArrayList<SimpleFeature>(1); // 배열의 초기 크기를 1로 주고
                            localNumPointFeatures.put(localNum, list);
                        }
                        list.add(sf);
                    } else { // polygon인 경우는 localNumPolygons에 넣어줌
                        localNumPolygons.add(sf);
                    }
                }

                ft.insert(featureTypeName, sf); // feature store에 넣어줌
            }

            ft.commit();
        }

        // localNumPointFeatures에 있는 point들의 localNum과 같은 localNum을 가진 polygon중에서
        // 위치가 겹치는 point에 대한 연결만 저장함
        for (SimpleFeature f : localNumPolygons) { // polygon
            String localNum = f.getString("local_num", null);
            List<SimpleFeature> pointList = localNumPointFeatures.get(localNum); // localNum을 이용해서 점을 구하고,
            if (pointList == null) {
                // ignore
            } else if (pointList.size() == 1) { // size가 1이면 점이 하나라는 뜻 따라서 그 점의 인덱스 0번째 값을 연결해줌
                f.setObject("point_feature", pointList.get(0));
            } else {
                // 점이 여러개일 때 겹치는 것이 있으면 연결 아니면 0번째 거로 연결
                SimpleFeature foundFeature = null;
                Geometry geo = f.getDefaultGeometry();
                if (geo != null) {
                    for (SimpleFeature point : pointList) {
                        if (geo.intersects(point.getDefaultGeometry())) {
                            foundFeature = point;
                            break;
                        }
                    }
                    if (foundFeature != null) {
                        f.setObject("point_feature", foundFeature);
                    } else {
                        f.setObject("point_feature", pointList.get(0));
                    }
                }
            }
        }

        pis.close();
        return mfs;
    }

}
