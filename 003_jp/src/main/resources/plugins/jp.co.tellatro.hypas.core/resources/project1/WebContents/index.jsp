<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="HyPAS" prefix="hypas" %>
<html>
<head><title>index</title></head>
<body>
<hypas:form>
</hypas:form>
</body>
</html>
