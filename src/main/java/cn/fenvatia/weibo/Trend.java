/*
 * Trend value read from a JSON object, with a required name and an optional query; equals,
 * hashCode and toString all use both fields.
 */
package cn.fenvatia.weibo;

import cn.fenvatia.weibo.org.json.JSONException;
import cn.fenvatia.weibo.org.json.JSONObject;

import java.io.Serializable;

/**
 * A data class representing one single Trend
 */
public class Trend implements Serializable {
    private String name;
	private String query =null;

    public Trend(JSONObject json) throws JSONException {
        // getString throws JSONException when name is absent, so a trend cannot be built without
        // one.
        this.name = json.getString("name");
        // A missing or JSON-null query leaves the field null.
        if(!json.isNull("query")){
			this.query =json.getString("query");
		}
    }

    public String getName() {
        return name;
    }

	public String getQuery(){
		return query;
	}

    @Override
    public boolean equals(Object obj) {
        // Two trends are equal when their names match and their queries are both null or equal.
        return this == obj ||
                obj instanceof Trend && this.name.equals(((Trend) obj).name)
		        && (query !=null ? query.equals(((Trend) obj).query):((Trend) obj).query ==null);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() * 31 + (this.query !=null ? this.query.hashCode():0);
    }

    @Override
    public String toString() {
        return "Trend{" +
                "name='" + name + '\'' +
				", query='" +query +'\''+
                '}';
    }

	private static final long serialVersionUID = 1925956704460743946L;
}
