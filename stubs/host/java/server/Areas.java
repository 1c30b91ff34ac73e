// Part of the backend stand-in: the area tree (시/도 > 구 > 동, with coordinates) and the
// category tree (분야 > 직종) that the area, address and category calls answer from.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Areas {

    public static class Node {
        public final int idx;
        public final int pIdx;
        public final int depth;
        public final String name;
        public final String path;
        public final double latitude;
        public final double longitude;
        public final boolean adult;

        Node(int idx, Node parent, String name, double latitude, double longitude, boolean adult) {
            this.idx = idx;
            this.pIdx = parent == null ? -1 : parent.idx;
            this.depth = parent == null ? 0 : parent.depth + 1;
            this.name = name;
            this.path = parent == null ? name : parent.path + " " + name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.adult = adult;
        }

        /** ListItem / Category JSON; visibleName is the whole path, listName the path too. */
        public JSONObject toJson() throws Exception {
            return new JSONObject()
                    .put("idx", idx)
                    .put("pIdx", pIdx)
                    .put("depth", depth)
                    .put("name", name)
                    .put("visibleName", path)
                    .put("listName", path);
        }
    }

    public final List<Node> areas = new ArrayList<>();
    public final List<Node> categories = new ArrayList<>();

    public Areas() {
        Node seoul = area(1, null, "서울", 37.5665, 126.9780);
        Node gangnam = area(11, seoul, "강남구", 37.5172, 127.0473);
        area(111, gangnam, "역삼동", 37.5006, 127.0364);
        area(112, gangnam, "삼성동", 37.5088, 127.0631);
        Node mapo = area(12, seoul, "마포구", 37.5663, 126.9019);
        area(121, mapo, "서교동", 37.5552, 126.9189);
        area(122, mapo, "합정동", 37.5499, 126.9139);
        Node busan = area(2, null, "부산", 35.1796, 129.0756);
        Node haeundae = area(21, busan, "해운대구", 35.1631, 129.1635);
        area(211, haeundae, "우동", 35.1669, 129.1483);
        area(212, haeundae, "중동", 35.1628, 129.1696);

        Node food = category(1, null, "음식점", false);
        category(11, food, "주방", false);
        category(12, food, "홀서빙", false);
        Node office = category(2, null, "사무직", false);
        category(21, office, "경리", false);
        category(22, office, "사무보조", false);
        Node delivery = category(3, null, "배달", false);
        category(31, delivery, "오토바이", false);
        category(32, delivery, "도보", false);
        Node night = category(4, null, "유흥", true);
        category(41, night, "서빙", true);
    }

    private Node area(int idx, Node parent, String name, double latitude, double longitude) {
        Node node = new Node(idx, parent, name, latitude, longitude, false);
        areas.add(node);
        return node;
    }

    private Node category(int idx, Node parent, String name, boolean adult) {
        Node node = new Node(idx, parent, name, 0, 0, adult);
        categories.add(node);
        return node;
    }

    public static Node find(List<Node> nodes, int idx) {
        for (Node node : nodes) {
            if (node.idx == idx) {
                return node;
            }
        }
        return null;
    }

    /** Items under pIdx (or of the given depth when pIdx is -1; every item when both are -1). */
    public static List<Node> list(List<Node> nodes, int depth, int pIdx) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (pIdx >= 0 ? node.pIdx == pIdx : (depth < 0 || node.depth == depth)) {
                result.add(node);
            }
        }
        return result;
    }

    /** The path from the top down to idx, the item itself included. */
    public static List<Node> parents(List<Node> nodes, int idx) {
        List<Node> path = new ArrayList<>();
        Node node = find(nodes, idx);
        while (node != null) {
            path.add(0, node);
            node = find(nodes, node.pIdx);
        }
        return path;
    }

    /** Whether idx is one of the chosen items or lies under one. */
    public static boolean under(List<Node> nodes, int idx, List<Integer> chosen) {
        for (Node step : parents(nodes, idx)) {
            if (chosen.contains(step.idx)) {
                return true;
            }
        }
        return false;
    }

    /** Items whose name holds the query, each with its ancestors, without repeats. */
    public static List<Node> search(List<Node> nodes, String query) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (!query.isEmpty() && node.name.contains(query)) {
                for (Node step : parents(nodes, node.idx)) {
                    if (!result.contains(step)) {
                        result.add(step);
                    }
                }
            }
        }
        return result;
    }

    /** The deepest area nearest to the point. */
    public Node nearest(double latitude, double longitude) {
        Node best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Node node : areas) {
            if (node.depth != 2) {
                continue;
            }
            double d = Math.pow(node.latitude - latitude, 2) + Math.pow(node.longitude - longitude, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = node;
            }
        }
        return best;
    }

    /** A category with its children nested under "categories", as CategoryAllTask reads it. */
    public JSONObject categoryTree(Node node) throws Exception {
        JSONObject json = node.toJson()
                .put("adultYN", node.adult ? "Y" : "N")
                .put("orderNum", node.idx);
        JSONArray children = new JSONArray();
        for (Node child : list(categories, -1, node.idx)) {
            children.put(categoryTree(child));
        }
        return json.put("categories", children);
    }

    public static JSONArray toJson(List<Node> nodes) throws Exception {
        JSONArray array = new JSONArray();
        for (Node node : nodes) {
            array.put(node.toJson());
        }
        return array;
    }
}
