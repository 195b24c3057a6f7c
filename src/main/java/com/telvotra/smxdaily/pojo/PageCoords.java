/*
 * Holds an article's region on a page in two forms, with the article id. The screen points are
 * scaled to a given size, and the raw values are multiplied by 100. Both forms are parsed from the
 * same text of "x,y" pairs joined by "#", with "%" signs allowed. Custom serialization writes each
 * point list as a count and then its x, y ints, and readObject must read the lists in the same
 * order that writeObject wrote them.
 */
package com.telvotra.smxdaily.pojo;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 页面稿件的区域坐标
 * 
 */
public class PageCoords implements Serializable
{
	/**
	 * coords holds screen points. oriCoords holds the raw values scaled by 100. Point is not
	 * Serializable, so writeObject and readObject carry both lists as x, y pairs.
	 */
	private transient ArrayList<Point> coords;
	private transient ArrayList<Point> oriCoords;
	private int articleId;

	public ArrayList<Point> getCoords()
	{
		return coords;
	}

	public int getArticleId()
	{
		return articleId;
	}

	public ArrayList<Point> getOriCoords()
	{
		return oriCoords;
	}

	public void setCoords(ArrayList<Point> ptList)
	{
		this.coords = ptList;
	}

	public void setArticleId(int id)
	{
		this.articleId = id;
	}

	public void setOriCoords(ArrayList<Point> coords)
	{
		this.oriCoords = coords;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		writePoints(out, coords);
		writePoints(out, oriCoords);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Must read coords before oriCoords, the order writeObject uses.
		coords = readPoints(in);
		oriCoords = readPoints(in);
	}

	private static void writePoints(ObjectOutputStream out, ArrayList<Point> points) throws IOException
	{
		// A count of -1 marks a null list, so readPoints gives back null rather than an empty
		// list.
		out.writeInt(points == null ? -1 : points.size());
		if (points != null)
		{
			for (Point pt : points)
			{
				out.writeInt(pt.x);
				out.writeInt(pt.y);
			}
		}
	}

	private static ArrayList<Point> readPoints(ObjectInputStream in) throws IOException
	{
		int size = in.readInt();
		if (size < 0)
		{
			return null;
		}
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i = 0; i < size; i++)
		{
			points.add(new Point(in.readInt(), in.readInt()));
		}
		return points;
	}

	public static ArrayList<Point> convertCoords(int width, int height,
			String coordsStr)
	{
		ArrayList<Point> ptList = new ArrayList<Point>();

		// coordsStr must not be null; "" splits into one empty part of length 1 after the comma
		// split, so the result is an empty list.
		String[] coords = coordsStr.split("#");

		for (String strs : coords)
		{
			String[] points = strs.split(",");
			if (points.length != 2)
			{
				// The first part without exactly two values ends parsing and keeps the points
				// before it, so "10,20#bad#30,40" yields one point.
				break;
			}
			else
			{
				Point pt = new Point();
				pt.x = Math.round((Float.parseFloat(points[0].replace("%", "")) / 100)*width);
				// Example: "25%,50%" with width 800 and height 600 gives x = round(0.25*800) = 200
				// and y = round(0.5*600+20) = 320, 20 pixels below the plain scaled value.
				pt.y = Math.round((Float.parseFloat(points[1].replace("%", "")) / 100)*height+20);
				ptList.add(pt);
			}
		}

		return ptList;
	}

	public static ArrayList<Point> convertOriCoords(String coordsStr)
	{
		ArrayList<Point> oriLists = new ArrayList<Point>();

		String[] coords = coordsStr.split("#");

		for (String strs : coords)
		{
			String[] points = strs.split(",");
			if (points.length != 2)
			{
				break;
			}
			else
			{
				Point pt = new Point();
				// Example: "12.34" becomes 1234, keeping two decimals as an int.
				pt.x = Math.round((Float.parseFloat(points[0].replace("%", "")) * 100));
				pt.y = Math.round((Float.parseFloat(points[1].replace("%", "")) * 100));
				oriLists.add(pt);
			}
		}

		return oriLists;
	}
}
