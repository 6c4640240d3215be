/*
 * Holds the result of sorting photos into scene clusters: an ordered list of SceneCluster objects
 * plus a version counter that callers set or bump. Most accessors tolerate a null list, and add
 * recreates it on demand. equals compares two holders image by image, and clearClusters empties
 * each cluster before emptying the list.
 */
package com.arcsoft.snsalbum.creator.base;

import java.util.ArrayList;

/**
* @ClassName: SceneClusters 
* @Description: 相册生成器的数据类 
*/
public class SceneClusters {
	/**
	 * Starts at 0 and changes only through setVersionNumber and increaseVersionNumber; editing the
	 * list never touches it.
	 */
	private long versionNumber = 0;
	
	ArrayList<SceneCluster> clusters; // 照片分类的结果数据全部存放在这里
	
	public SceneClusters(){
		this.clusters = new ArrayList<SceneCluster>();
	}
	public SceneClusters(long versionNumber, ArrayList<SceneCluster> clusters) {
		super();
		this.versionNumber = versionNumber;
		if (clusters != null) {
			this.clusters = clusters;	
		} else {
			this.clusters = new ArrayList<SceneCluster>();			
		}		
	}
	
	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}	
	public void increaseVersionNumber() {
		this.versionNumber += 1;
	}	
	
	public long getVersionNumber() {
		return versionNumber;
	}	
	
	/**
	 * Stores the given list as is, even null, which is why the other accessors check for null;
	 * getClustersList returns it unchanged.
	 */
	public void setClustersList (ArrayList<SceneCluster> clusters) {
		this.clusters = clusters;
	}	
	
	public ArrayList<SceneCluster> getClustersList() {
		return clusters;
	}		
	
	public void resetClustersList() {
		this.clusters = new ArrayList<SceneCluster>();
	}
	
	public boolean isEmpty() {
		return clusters == null ? true :clusters.isEmpty();
	}
	
	public int size() {
		return clusters == null ? 0 : clusters.size();
	}
	public void add(SceneCluster scneneCluster) {
		if (scneneCluster != null) {
			if (this.clusters == null) {
				this.clusters = new ArrayList<SceneCluster>();
			}
			this.clusters.add(scneneCluster);			
		}
	}
	/**
	 * Inserts only at an index already occupied, shifting later clusters right; with three
	 * clusters, i = 3 is ignored rather than appended, and so is a null cluster.
	 */
	public void add(int i, SceneCluster scneneCluster) {
		if (this.clusters == null) {
			this.clusters = new ArrayList<SceneCluster>();
		}
		if (this.clusters.size() > i && scneneCluster != null) {
			this.clusters.add(i, scneneCluster);			
		}
	}
	
	/**
	 * Returns null when the list is null or i is at or beyond its size.
	 */
	public SceneCluster get(int i) {
		return this.clusters != null && (i < this.clusters.size()) ? this.clusters.get(i) : null;
	}	
	
	/**
     * 逐个比较每个SceneCluster中的图片id和文件名
     */
    public boolean equals(SceneClusters sceneClusters) {
    	// 比较SceneClusters中的数目，大小等信息
    	if (this.clusters == null || sceneClusters == null || sceneClusters.getClustersList() == null
    		|| this.clusters.size() != sceneClusters.getClustersList().size())
    		return false;
    	int size = this.clusters.size();
    	
    	ArrayList<SceneCluster> clusters = sceneClusters.getClustersList();
    	for (int i = 0 ; i < size; i++) {
    		SceneCluster cluster = this.clusters.get(i);
    		SceneCluster refCluster = clusters.get(i);
    		
    		// A null cluster on either side or a differing image count makes the holders unequal;
    		// order matters, so the same images in another order compare unequal.
    		if (cluster == null || refCluster == null || cluster.size() != refCluster.size())
	    		return false;
    		
    		// 比较SceneCluster中的信息
    		for (int j = 0 ; j < cluster.size(); j++) {
    			ImageInfo iinfo = cluster.getItem(j);
    			ImageInfo refiinfo = refCluster.getItem(j);
    			if (iinfo == null || refiinfo == null || iinfo.id != refiinfo.id
    				|| !iinfo.filename.equals(refiinfo.filename))
    				return false;
    		}
    	}    	
    	return true;
		
    }
    
    /**
     * Calls clearAll on each non-null cluster first, so clusters still referenced elsewhere are
     * emptied too.
     */
    public void clearClusters() {
    	if (clusters != null) {
			for (SceneCluster cluster: this.clusters) {
				if (cluster != null) {
					cluster.clearAll();
				}
			}
			clusters.clear();
		}
    }
}
